/*
 * Properties-based settings kept in an XML file, gui2.xml by default, under the application data
 * directory, with two child settings for timestamp servers and devices in the same directory.
 * Defaults come from the bundled properties plus paths derived from that directory, and serve as
 * fallback values for any key not stored. Reload reads the file again, reloads the children and
 * notifies every listener; save writes only this file.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.crypt2.store.tsl.TslConstants;
import it.torriro.jdigitalsign.utils.StarterUtils;
import it.torriro.jdigitalsign.utils.service.itf.SettingsChild;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Settings extends SettingsBase {

	private static final Logger logger = LoggerFactory
			.getLogger(Settings.class);

	public static final String DEFAULT_SETTINGS_FILE = "gui2.xml";

	private final String settingsDir;
	/**
	 * Null when no application data directory was given; then nothing is read or written.
	 */
	private final String settingsPath;
	
	public Settings() {
        this(StarterUtils.getUserHome(),  StarterUtils.SETTINGS_PATH, DEFAULT_SETTINGS_FILE);
	}

	public Settings(String appDataDir, String settingsDirName, String settingsFile) {
		if(settingsFile == null) {
			settingsFile = DEFAULT_SETTINGS_FILE;
		}
		String settingsDir = null;
		String settingsPath = null;
		if(appDataDir != null) {
			settingsDir = appDataDir;
			if ( settingsDirName != null ) {
				settingsDir += File.separator + settingsDirName;
			}
			// Example: appDataDir "/home/u", settingsDirName "s" and a null file name give
			// "/home/u/s/gui2.xml" where the separator is "/".
			settingsPath = settingsDir + File.separator + settingsFile;
		}
		// Both fields are set before loadDefaults, which reads settingsDir.
		this.settingsDir = settingsDir;
		this.settingsPath = settingsPath;
		this.defaults = loadDefaults();
        // One empty listener set per topic, so adding and firing never hit a missing entry.
        for ( SettingsListener.Topic topic: SettingsListener.Topic.values() ) {
        	listeners.put(topic, new LinkedHashSet<SettingsListener>());
        }
		// Children are not created yet and no listener exists, so only the main file is read and
		// nobody is notified.
		reloadSettings(false,false);
		childSettings.put("SettingsTimestamp",new SettingsTimestamp(settingsDir));
		childSettings.put("SettingsDevices",new SettingsDevices(settingsDir));
	}
	
	protected Properties loadDefaults() {
		Properties defaults = super.loadDefaults();
        if ( defaults != null && settingsDir != null  ) {
         	defaults.setProperty("securityOptions.cnipaTslLocalDir", settingsDir);
        	defaults.setProperty("securityOptions.userCertDbLocalPath", 
        			new File(settingsDir,"CertStore.xml").getPath());
        	defaults.setProperty("securityOptions.userCrlstoreLocalPath", 
        			new File(settingsDir,"CRLStore.xml").getPath());
        }
		return defaults;
	}

	public void reloadSettings() {
		reloadSettings(true,true);
	}
	private void reloadSettings(boolean reloadChildren,boolean notify) {
		if(settingsPath != null) {
			InputStream is = null;
			try {
				File settings = new File(settingsPath);
				// A missing file is not an error; stored values stay as they are and defaults
				// apply.
				if (settings.exists()) {
					is = new FileInputStream(settings);
					loadFromXML(is);
				}
			} catch (IOException e) {
				logger.error("Error loading GUI settings: " + settingsPath, e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}
		if ( reloadChildren  ) {
			for (SettingsChild child: childSettings.values()) {
				child.reloadSettings();
			}
		}
		if ( notify ) {
			fireSettingChanged(null);
		}
	}
	

	@Override
	public String getSettingsDir() {
		return settingsDir;
	}

	public void saveSettings() {
		try {
			if(settingsPath != null) {
				OutputStream fos = new FileOutputStream(settingsPath);
				try {
					storeToXML(fos,"DigitalSign Lite settings");
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			logger.error("Error saving GUI settings: " + settingsPath, e);
		}
	}



	@Override
	public Date readLastChangeTime() {
		Date lastMod = null;
		try {
			if(settingsPath != null) {
				// File.lastModified gives 0 for a missing file, so the result can be the epoch
				// rather than null.
				lastMod = new Date(new File(settingsPath).lastModified());
			}
			// The newest time among the main file and every child file with a path wins.
			for ( SettingsChild child: childSettings.values() ) {
				if ( child.getPath() != null ) {
					Date childMod = new Date(new File(child.getPath()).lastModified());
					if ( lastMod == null || childMod.after(lastMod) ) {
						lastMod = childMod;
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error getting last change time: ",e);
		}
		return lastMod;
	}



	@Override
	public void checkMigrateSettings() {
		super.checkMigrateSettings();
		Properties def = defaults;
		// With the defaults detached, lookups see only stored values; otherwise the default
		// cnipaTslLocalDir set in loadDefaults would always hide the old path. They are put back
		// in finally.
		defaults = null;
		try {
			String cnipaTslPathOld = getProperty2(null,"securityOptions.cnipaTslLocalPath");
			String cnipaTslDir = getProperty2(null, "securityOptions.cnipaTslLocalDir");
			// Old single-file setting: its parent becomes the new directory, and an existing file
			// is renamed there to the default TSL file name.
			if ( (cnipaTslDir==null || "".equals(cnipaTslDir)) 
					&& (cnipaTslPathOld!=null&&!"".equals(cnipaTslPathOld))) {
				File cnipaTslFileOld = new File(cnipaTslPathOld);
				String cnipaTslDirNew = cnipaTslFileOld.getParent();
				setProperty2(null, "securityOptions.cnipaTslLocalDir", cnipaTslDirNew);
				if ( cnipaTslFileOld.isFile() ) {
					File cnipaTslFileNew = new File(cnipaTslDirNew, TslConstants.LOCAL_FILE_NAME_DEAULT);
					cnipaTslFileOld.renameTo(cnipaTslFileNew);
				}
	
			}
			// migrazione dei vecchi valori securityStrong / securitySoft
			String securityProfile = getProperty2(null, "securityOptions.securityProfile");
			String securityProfilesFile = getProperty2(null, "securityOptions.securityProfilesFile");
			String securityStrong = getProperty2(null, "securityOptions.securityStrong");
			String securitySoft = getProperty2(null, "securityOptions.securitySoft");
			if ( securityProfile == null && securityProfilesFile == null
					&& ( securityStrong != null || securitySoft != null )) {
				// Example: securityStrong absent and securitySoft "true" give false, so the
				// profile becomes "soft"; securityStrong "true" gives true and nothing is set.
				boolean isStrongMode = ( securityStrong != null && Boolean.parseBoolean(securityStrong) ) ||
						(securitySoft != null && ! Boolean.parseBoolean(securitySoft) );
				if ( ! isStrongMode ) {
					setProperty2(null, "securityOptions.securityProfile", "soft");
				}
			}
		} finally {
			defaults = def;
		}
	}


}
