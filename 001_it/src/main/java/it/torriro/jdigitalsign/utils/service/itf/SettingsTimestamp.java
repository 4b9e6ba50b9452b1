/*
 * Timestamp settings part that exposes its Servers and a save call.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.schema.timestamp.ObjectFactory;
import it.torriro.jdigitalsign.schema.timestamp.Servers;

public interface SettingsTimestamp extends SettingsChild {

	String NAME = "SettingsTimestamp";
	
	/**
	 * Implicitly static and final, so one factory instance is shared.
	 */
	ObjectFactory of = new ObjectFactory();

	public Servers getServers();
	
	void saveSettings();
	
}
