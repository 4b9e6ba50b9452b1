/*
 * A settings part that is identified by a path string and has its own reloadSettings.
 */
package it.torriro.jdigitalsign.utils.service.itf;

public interface SettingsChild {
	public String getPath();
	
	public void reloadSettings();
}
