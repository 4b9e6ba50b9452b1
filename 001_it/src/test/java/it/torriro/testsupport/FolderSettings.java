package it.torriro.testsupport;

import it.torriro.jdigitalsign.utils.service.SettingsBase;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashSet;

/**
 * File-mode settings in a given folder, over the shipped defaults, as the program's Settings keeps them
 * (gui2.xml).
 */
public class FolderSettings extends SettingsBase {

	private final Path dir;

	public FolderSettings(Path dir) {
		this.dir = dir;
		this.defaults = loadDefaults();
		for (SettingsListener.Topic topic : SettingsListener.Topic.values())
			listeners.put(topic, new LinkedHashSet<SettingsListener>());
	}

	@Override
	public String getSettingsDir() {
		return dir.toString();
	}

	@Override
	public void saveSettings() {
		try (OutputStream os = Files.newOutputStream(dir.resolve("gui2.xml"))) {
			storeToXML(os, "DigitalSign Lite settings");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Date readLastChangeTime() {
		return null;
	}

	@Override
	public void reloadSettings() {
	}
}
