/*
 * Writable settings that add saving, writes of properties and objects, and firing a change event
 * for a topic.
 */
package it.torriro.jdigitalsign.utils.service.itf;

public interface SettingsModifable extends Settings {
	
	void saveSettings();

	void setProperty2(String section, String name, String value);

	void fireSettingChanged(SettingsListener.Topic topic);

	void saveObject(String name, Object obj, String ... path);
	
}
