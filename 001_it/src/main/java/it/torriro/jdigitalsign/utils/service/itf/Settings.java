/*
 * Read side of the application settings: the settings directory, properties addressed by section
 * and name, stored objects, and child settings looked up by path. Listeners are registered
 * separately for each SettingsListener.Topic.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.service.Service;

import java.util.Date;

public interface Settings extends Service {

	String getSettingsDir();

	String getProperty2(String section, String name);

	<T> T loadObject(String name, T obj, String ... pathSegments);

	void addSettingListener(SettingsListener.Topic topic, SettingsListener l);
	void removeSettingListener(SettingsListener.Topic topic, SettingsListener l);

	<T extends SettingsChild> T getChildSettings(String path);

	Date readLastChangeTime();

	void reloadSettings();
	
	void checkMigrateSettings();

}
