/*
 * Holds device settings read through JAXB from a devices.xml file in the given directory. It keeps
 * the whole Sections tree plus the Modules of the section named "torriro". The constructor builds
 * the path and calls reloadSettings at once. That method opens the file if it exists and passes
 * the stream to loadSections, which falls back to a freshly created tree. ensureModules then picks
 * or creates the torriro section. getModules hands out modules that live inside sections, so edits
 * made through them are written when saveSettings marshals the whole tree back to the same path.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.schema.devices.Section;
import it.torriro.jdigitalsign.schema.devices.Sections;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDevices implements it.torriro.jdigitalsign.utils.service.itf.SettingsDevices {

	private static final Logger logger = LoggerFactory.getLogger(SettingsDevices.class);
	private final String settingsPath;
	private Sections sections;
	private Modules modules;
	
	public SettingsDevices(String settingsDir) {
		// A null directory leaves the path null, so reloads give a default tree and saveSettings
		// writes nothing.
		String settingsPath = null;
		if (settingsDir != null) {
			settingsPath = settingsDir + File.separator + "devices.xml";
		}
		this.settingsPath = settingsPath;
		reloadSettings();
	}

	@Override
	public void reloadSettings() {
		// The stream stays null when the path is null or the file is absent, and loadSections then
		// uses its default tree.
		InputStream is = null;
		if (settingsPath != null) {
			try {
				File settingsFile = new File(settingsPath);
				if (settingsFile.exists()) {
					is = new FileInputStream(settingsFile);
				}
			} catch (Exception e) {
			}
		}
		
		// Order matters: ensureModules must search the tree just loaded, because modules points
		// into it and each reload replaces both.
		sections = SettingsDevices.loadSections(is, settingsPath);
		modules = SettingsDevices.ensureModules(sections);
	}

	public static Sections loadSections(InputStream is, String path) {
		Sections sections = null;
		// The stream is closed in finally whether unmarshalling worked or not; an unmarshal error
		// is logged and leaves sections null so the default applies.
		if (is != null) {
			try {
				// The context is built from the package of the schema classes, so any type in that
				// package can be read.
				JAXBContext jaxbContext = JAXBContext.newInstance(Modules.class.getPackage().getName());
				Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
				sections = (Sections) unmarshaller.unmarshal(is);
			} catch(Exception e) {
				logger.error("Error loading devices settings: " + (path == null ? "" : path), e);
			} finally {
				try { is.close(); } catch (IOException e) {}
			}
		}
		if (sections == null) {
			sections = of.createSections();
		}
		return sections;
	}

	public static Modules ensureModules(Sections sections) {
		Modules modules = null;
		// The name match ignores case, so "Torriro" also matches, and the first matching section
		// wins.
		for (Section section: sections.getSection()) {
			if ("torriro".equalsIgnoreCase(section.getName())) {
				modules = section.getModules();
				break;
			}
		}
		// A new section is appended to the tree so the next saveSettings writes it out.
		if (modules == null) {
			modules = of.createModules();
			Section section = of.createSection();
			section.setName("torriro");
			section.setModules(modules);
			sections.getSection().add(section);
		}
		return modules;
	}

	@Override
	public Modules getModules() {
		return modules;
	}
	
	@Override
	public void saveSettings() {
		try {
			if (settingsPath != null) {
				JAXBContext jaxbContext = JAXBContext.newInstance(Modules.class.getPackage().getName());
				Marshaller marshaller = jaxbContext.createMarshaller();
				// The whole sections tree is marshalled, overwriting the file; errors are logged,
				// not thrown.
				marshaller.marshal(sections, new File(settingsPath));
			}
		} catch(Exception e) {
			logger.error("Error saving device settings: " + settingsPath, e);
		}
	}

	@Override
	public String getPath() {
		return settingsPath;
	}
}
