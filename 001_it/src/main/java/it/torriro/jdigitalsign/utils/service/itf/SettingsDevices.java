/*
 * Device settings part that exposes its Modules and a save call.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.schema.devices.ObjectFactory;

public interface SettingsDevices extends SettingsChild {

	String NAME = "SettingsDevices";
	
	/**
	 * Interface fields are implicitly static and final, so this one factory instance is shared.
	 */
	ObjectFactory of = new ObjectFactory();

	public Modules getModules();
	
	void saveSettings();

}
