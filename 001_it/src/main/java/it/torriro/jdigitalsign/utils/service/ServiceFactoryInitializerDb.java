/*
 * Database-backed variant in which settings, device data, activation profile and cert store all go
 * through the given DbConnectionFactory. createSchema runs before anything else touches the
 * database. Each service is added to the factory before it is used, so it already holds the
 * factory.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.biosign.activation.ActivationProfileDb;
import it.torriro.jdigitalsign.crypt2.store.impl.db.CertStoreManagerDb;
import it.torriro.jdigitalsign.utils.db.DbUtils;
import it.torriro.jdigitalsign.utils.db.SettingsDb;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;

public class ServiceFactoryInitializerDb extends
		ServiceFactoryInitializer {

	private final DbConnectionFactory dbFactory;

	public ServiceFactoryInitializerDb(DbConnectionFactory dbFactory) {
		super();
		this.dbFactory = dbFactory;
	}
	@Override
	protected void initializeSettings(ServiceFactory factory) throws Exception{
		dbFactory.createSchema();
		DbUtils.copyDevicesXml(dbFactory);
		factory.addService(ServiceName.DbConnectionFactory, dbFactory);
		SettingsForGui settings =  new SettingsForGui(new SettingsDb(dbFactory));
		factory.addService(ServiceName.Settings, settings);
		settings.checkMigrateSettings();
		factory.addService("biosign.ActivationProfile", new ActivationProfileDb());
	}
	@Override
	protected void initializeCertStoreManager(ServiceFactory factory) {
		CertStoreManagerDb manager = new CertStoreManagerDb();
		factory.addService(ServiceName.CertStoreManager, manager);
		// initialize runs after registration, so the manager already has its factory.
		manager.initialize();
	}
}
