/*
 * Callback that receives the Topic of the settings that changed, and Topic lists the option
 * groups.
 */
package it.torriro.jdigitalsign.utils.service.itf;

public interface SettingsListener {
	
	public enum Topic {
		internetOptions, securityOptions, deviceOptions, timestampOptions, biosignOptions, generalOptions,
	};
	
	public void onSettingsChanged(Topic topic);
}
