/*
 * Works out once, at class load, a per-user data folder, the working and install directories, the
 * OS family and the JVM bitness, and serves them through static getters. getSettings combines OS
 * and bitness to prefer a platform-specific classpath resource over a generic one, and the copy
 * methods use that lookup to seed a settings folder on disk. getSystemInfo joins the detected
 * values with JVM properties into a text block. Detection errors are swallowed, which leaves empty
 * paths or a null OS.
 */
package it.torriro.jdigitalsign.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.SystemUtils;

public abstract class StarterUtils {

	public static String PROJECT_NAME = "DigitalSignLite";
	/**
	 * Read on each copySettings call, whereas PROJECT_NAME is read only once, when userHome is
	 * built at class load.
	 */
	public static String SETTINGS_PATH = "settings"; 

	public enum OsFamily {
		win,
		mac,
		unix;

		@Override
		public String toString() {
			return name();
		}
	}

	/**
	 * The texts match the values of sun.arch.data.model; unknown prints as empty, so a resource
	 * name built from it carries no bitness.
	 */
	public enum JavaArch {
		unknown(""),
		x64("64"),
		x32("32");

		private final String arch;

		private JavaArch(String arch) {
			this.arch = arch;
		}

		@Override
		public String toString() {
			return arch;
		}
	}

	private static final String userHome;
	private static final String currentDir;
	private static final String installPath;
	private static final OsFamily os;
	private static final JavaArch arch;

	static {
		String _userHome = "";
		String _currentDir = "";
		String _installPath = "";
		try {
			// user.home plus two fixed subfolders, the last being PROJECT_NAME.
			_userHome = System.getProperty("user.home") + File.separator
					+ "TorriRo" + File.separator + PROJECT_NAME;
			_currentDir = new File(".").getAbsolutePath();
			File jarPath = null;
			try {
				jarPath = new File(StarterUtils.class.getProtectionDomain()
						.getCodeSource().getLocation().toURI());
			} catch (Throwable t) {
			}
			// Running from a jar gives the jar's folder; a class directory or an unreadable code
			// source falls back to the working directory.
			if (jarPath != null
					&& jarPath.getName().toLowerCase().endsWith(".jar")) {
				_installPath = jarPath.getParentFile().getAbsolutePath();
			} else {
				_installPath = _currentDir;
			}
		} catch (Exception ex) {
		}

		userHome = _userHome;
		currentDir = _currentDir;
		installPath = _installPath;

		// os stays null when no family check matches; getSettings and getSystemInfo test for that
		// null.
		OsFamily _os = null;
		JavaArch _arch = null;
		try {
			if (SystemUtils.IS_OS_WINDOWS) {
				_os = OsFamily.win;
			} else if (SystemUtils.IS_OS_MAC) {
				_os = OsFamily.mac;
			} else if (SystemUtils.IS_OS_UNIX) {
				_os = OsFamily.unix;
			} else {
				_os = null;
			}

			// A data-model value that matches no enum text leaves _arch null, and it becomes
			// unknown below.
			String model = System.getProperty("sun.arch.data.model");
			if (model != null) {
				for (JavaArch value : JavaArch.values()) {
					if (value.toString().equals(model)) {
						_arch = value;
						break;
					}
				}
			} else {
				model = System.getProperty("os.arch");
				if (model != null) {
					// Fallback guess: amd64 contains 64 and gives x64, while x86 gives x32.
					if (model.contains("64")) {
						_arch = JavaArch.x64;
					} else {
						_arch = JavaArch.x32;
					}
				}
			}

			if (_arch == null) {
				_arch = JavaArch.unknown;
			}
		} catch (Exception ex) {
		}
		os = _os;
		arch = _arch;
	}

	public static String getUserHome() {
		return userHome;
	}

	public static String getCurrentDir() {
		return currentDir;
	}

	public static String getInstallPath() {
		return installPath;
	}

	public static OsFamily getOs() {
		return os;
	}

	public static JavaArch getArch() {
		return arch;
	}

	public static InputStream getSettings(String name) {
		return getSettings(StarterUtils.class.getClassLoader(),"it/torriro/jdigitalsign/utils/settings",name);
	}

	/**
	 * With win and x64, the name a.properties is tried as pkg/win64-a.properties, then as
	 * pkg/a.properties; an unknown bitness tries win-a.properties first. Returns null when neither
	 * exists, and the caller closes the returned stream.
	 */
	private static InputStream getSettings(ClassLoader cl, String pkg,
			String name) {
		if (os != null) {
			String path = pkg + '/' + os.toString() + arch.toString() + '-'
					+ name;
			InputStream is = cl.getResourceAsStream(path);
			if (is != null) {
				return is;
			}
		}

		String path = pkg + '/' + name;
		return cl.getResourceAsStream(path);
	}

	public static void copySettings(String... names) throws IOException {
		copyIfNeed(getUserHome() + File.separator + SETTINGS_PATH, names);
	}

	public static void copySettingsCustom(String appDataDir, String settingsDirName, String... names) throws IOException {
		copyIfNeed(appDataDir + File.separator + settingsDirName, names);
	}

	/**
	 * Copies a resource only when its target file is absent, so existing files are never
	 * overwritten. Names with no resource are skipped, and each opened resource is closed
	 * afterwards.
	 */
	private static void copyIfNeed(String out, String... names)
			throws IOException {
		File outDir = new File(out);
		outDir.mkdirs();

		for (String name : names) {
			File outF = new File(outDir, name);
			InputStream inIs = getSettings(name);
			if (!outF.exists() && inIs != null) {
				StreamUtils.copyStream(inIs, new FileOutputStream(outF), true,
						-1);
			}
			if (inIs != null) {
				inIs.close();
			}
		}
	}

	/**
	 * Only exceptions become an empty string; a missing property returns null, which StringBuilder
	 * appends as the text null.
	 */
	private static String getSystemProperty(String name) {
		try {
			return System.getProperty(name);
		} catch (Exception ex) {
		}
		return "";
	}

	public static String getSystemInfo() {
		StringBuilder info = new StringBuilder();
		info.append("\n----------------------------------Start Application----------------------------------\n");
		info.append("System information: ");
		info.append("\nJRuntime name: ").append(
				getSystemProperty("java.runtime.name"));
		info.append("\nJRuntime version : ").append(
				getSystemProperty("java.runtime.version"));
		info.append("\nJVM name: ").append(getSystemProperty("java.vm.name"));
		info.append("\nJVM version: ").append(
				getSystemProperty("java.vm.version"));
		info.append("\nJVM info:").append(getSystemProperty("java.vm.info"));
		info.append("\nJVM vendor: ").append(
				getSystemProperty("java.vm.vendor"));
		info.append("\nCPU: ").append(getSystemProperty("sun.cpu.isalist"));
		info.append("\nAvailable CPUs: ").append(
				Runtime.getRuntime().availableProcessors());
		info.append("\nOS name: ").append(getSystemProperty("os.name"));
		info.append("\nOS verstion: ").append(
				getSystemProperty("os.version"));
		info.append("\nOS architecture: ").append(getSystemProperty("os.arch"));
		info.append("\nOS architecture model: ").append(
				getSystemProperty("sun.arch.data.model"));
		// Uses the same prefix as getSettings, e.g. win64, or is empty when the OS was not
		// recognized.
		info.append("\nOS family: ").append(
				os == null ? "" : os.toString() + arch.toString());
		info.append("\nHome dir: ").append(getUserHome());
		info.append("\nCurrent dir: ").append(getCurrentDir());
		info.append("\nInstall path: ").append(getInstallPath());
		info.append("\nNative path: ").append(
				getSystemProperty("java.library.path"));
		info.append("\n---------------------------------------------------------------------------------");
		return info.toString();
	}

}
