/*
 * Keeps the timestamp server list read through JAXB from TimeStamp.xml in the given directory. The
 * constructor derives the path and calls reloadSettings. That method replaces servers with the
 * parsed tree, or with a freshly created one when the path is null, the file is missing or parsing
 * fails. getServers exposes that object for editing, and saveSettings marshals it back to the same
 * file.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.schema.timestamp.Servers;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsTimestamp implements it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp {

	private static final Logger logger = LoggerFactory.getLogger(SettingsTimestamp.class);
	private final String settingsPath;
	private Servers servers;
	
	public SettingsTimestamp(String settingsDir) {
		String settingsPath = null;
		if (settingsDir != null) {
			settingsPath = settingsDir + File.separator + "TimeStamp.xml";
		}
		this.settingsPath = settingsPath;
		reloadSettings();
	}

	@Override
	public void reloadSettings() {
		// Loads into a local so the field is assigned once, after the fallback has been applied.
		Servers servers = null;
		if (settingsPath != null) {
			try {
				File settingsFile = new File(settingsPath);
				if (settingsFile.exists()) {
					JAXBContext jaxbContext = JAXBContext.newInstance(Servers.class.getPackage().getName());
					Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
					servers = (Servers) unmarshaller.unmarshal(settingsFile);
				}
			} catch (Exception e) {
				logger.error("Error loading timestamp settings: " + settingsPath, e);
			}
		}
		if (servers == null) {
			servers = of.createServers();
		}
		this.servers = servers;
	}

	@Override
	public Servers getServers() {
		return servers;
	}
	
	@Override
	public void saveSettings() {
		try {
			if (settingsPath != null) {
				JAXBContext jaxbContext = JAXBContext.newInstance(Servers.class.getPackage().getName());
				Marshaller marshaller = jaxbContext.createMarshaller();
				// Overwrites the file; a failure is logged, not thrown, and a null path saves
				// nothing.
				marshaller.marshal(servers, new File(settingsPath));
			}
		} catch(Exception e) {
			logger.error("Error saving timestamp settings: " + settingsPath, e);
		}
	}

	@Override
	public String getPath() {
		return settingsPath;
	}
}
