/*
 * File-based variant: settings are read through Settings from the user's settings directory,
 * wrapped in SettingsForGui, and the activation profile and cert store use file implementations.
 * Settings are registered before checkMigrateSettings runs.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.biosign.activation.ActivationProfileFile;
import it.torriro.jdigitalsign.crypt2.store.impl.file.CertStoreManagerFile;
import it.torriro.jdigitalsign.utils.StarterUtils;

import java.io.IOException;

public class ServiceFactoryInitializerFs extends ServiceFactoryInitializer {
	
	public ServiceFactoryInitializerFs() {
		super();
	}
	
	
	@Override
	protected void initializeSettings(ServiceFactory factory) throws IOException{
		StarterUtils.copySettings("CRLStore.xml", "devices.xml");

		it.torriro.jdigitalsign.utils.service.itf.Settings settings =  new SettingsForGui(new Settings());
		factory.addService(ServiceName.Settings, settings);
		settings.checkMigrateSettings();
		factory.addService("biosign.ActivationProfile", new ActivationProfileFile(settings));
	}
	@Override
	protected void initializeCertStoreManager(ServiceFactory factory) {
		CertStoreManagerFile manager = new CertStoreManagerFile();
		factory.addService(ServiceName.CertStoreManager, manager);
		// Called after addService, which gives the manager its factory first.
		manager.initialize();
	}
}
