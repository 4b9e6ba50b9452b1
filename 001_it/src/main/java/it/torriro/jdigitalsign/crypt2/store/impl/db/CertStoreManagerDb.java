/*
 * Builds the collection's two certificate stores and keeps them current: a downloadable store of
 * type TYPE_TSL_IT and a database-backed CertStoreDb of type TYPE_LOCAL. initialize must come
 * after setServiceFactory; it registers for securityOptions changes, creates the shared CRL update
 * handler and runs the first update. Each later settings change reruns the same update. An update
 * sets the handler's forced refresh interval, reads trusted-store rules from the verify profile
 * and applies them to both stores, creating a store only if the collection lacks it.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.db;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.impl.DownloadableStore;
import it.torriro.jdigitalsign.crypt2.store.impl.crlupd.CrlUpdaterHandlerImpl;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.crypt2.store.tsl.TslStoreCollection;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParamHelper;
import it.torriro.jdigitalsign.crypt2.verify.profile.TrustedStoreRules;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManager;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

/**
 * database based cert store manager
 */
public class CertStoreManagerDb extends CertStoreCollection  implements CertStoreManager, SettingsListener {
    private static final String PROP_PREFIX = "securityOptions.";

    private ServiceFactory sf;
	private CrlUpdateHandler crlUpdaterHandler;

    @Override
    public void setServiceFactory(ServiceFactory sf) {
        this.sf = sf;
    }

    public void initialize() {
        Settings settings = (Settings) sf.getService(ServiceName.Settings);
        settings.addSettingListener(Topic.securityOptions, this);

		// Must exist before updateCertstores, which sets its refresh hours and hands it to a newly
		// created CertStoreDb.
		crlUpdaterHandler = new CrlUpdaterHandlerImpl(sf, false);
		
        updateCertstores();
    }

    @Override
    public void onSettingsChanged(Topic topic) {
        updateCertstores();
    }

    private void updateCertstores() {
        Settings settings = (Settings) sf.getService(ServiceName.Settings);

		// -1 is passed when forced refresh is off; when it is on, a non-numeric hours value makes
		// parseInt throw NumberFormatException.
		int forceCrlRefreshHours = -1;
		if (Boolean.parseBoolean(settings.getProperty2(PROP_PREFIX, "forceCrlRefresh")))
			forceCrlRefreshHours = Integer.parseInt(settings.getProperty2(PROP_PREFIX, "forceCrlRefreshHours"));

		crlUpdaterHandler.setForceCrlRefreshHours(forceCrlRefreshHours);

		VerifyProfileService profile = (VerifyProfileService)sf.getService(ServiceName.VerifyProfile);
		TrustedStoreRules trustedStores = RuleParamHelper.getTrustedStoresFromProfile(profile);

        updateCnipaCertstore(trustedStores);
        updateUserCertstore(trustedStores);
    }

    /**
     * Errors while obtaining, creating or updating this store are reported through the GuiProvider
     * and not rethrown, so the user store below is still updated.
     */
    private void updateCnipaCertstore(TrustedStoreRules trustedStores) {
        try {
            DownloadableStore store = (DownloadableStore) getStore(CertStoreType.TYPE_TSL_IT);
            if (store == null) {
                store = new TslStoreCollection(sf, new DownloadableTrustedCertStoreSpiDbFactory());
                add(store);
            }

            store.setTrustRules(trustedStores);
            store.resetDownloadedState();
        } catch (Throwable t) {
            GuiProvider guiProvider = (GuiProvider) sf.getService(ServiceName.GuiProvider);
            guiProvider.reportException(t, "errordesc.openTrustedCertstore0");
        }
    }

    private void updateUserCertstore(TrustedStoreRules trustedStores) {
        // The handler is set only when the store is created; later updates only replace its trust
        // rules. The cast expects any TYPE_LOCAL store in the collection to be a CertStoreDb.
        CertStoreDb store = (CertStoreDb) getStore(CertStoreType.TYPE_LOCAL);
        if (store == null) {
            store = new CertStoreDb(sf, CertStoreType.TYPE_LOCAL);
            store.setCrlUpdaterHandler(crlUpdaterHandler);
            add(store);
        }

		store.setTrustRules(trustedStores);
    }

	@Override
	public CrlUpdateHandler getCrlUpdaterHandler() {
		return crlUpdaterHandler;
	}
}
