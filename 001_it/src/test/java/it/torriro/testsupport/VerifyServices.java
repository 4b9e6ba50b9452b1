package it.torriro.testsupport;

import def.Placeholder;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.impl.file.XmlStore;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyDefs;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParamHelper;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileServiceImpl;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileSettingsDelegate;
import it.torriro.jdigitalsign.gui2.GuiProviderImpl;
import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.Settings;
import it.torriro.jdigitalsign.utils.service.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManager;
import it.torriro.jdigitalsign.utils.xslt.XsltCacheImpl;

import java.nio.file.Path;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * The services that open and verify a document, as ServiceFactoryInitializer.initializeServiceFactory and
 * postInitializeServiceFactory assemble them behind the self-integrity check (file mode, settings in a folder),
 * with the user's certificate store (TYPE_LOCAL) holding the certificates the test trusts.
 */
public final class VerifyServices {

	/** The user's certificate store, as CertStoreManagerFile keeps it. */
	public final XmlStore userStore;
	public final ServiceFactory sf = new ServiceFactory(null);

	public VerifyServices(Path home, X509CertificateHolder... trusted) throws Exception {
		TestCerts.addBouncyCastle();
		sf.addService(ServiceName.Defines, new DefinesImpl(Placeholder.class, true));
		sf.addService(ServiceName.Settings, new SettingsForGui(new Settings(home.toString(), "settings", null)));
		sf.addService(ServiceName.XsltCache, new XsltCacheImpl());
		sf.addService(ServiceName.InternetConnector, new InternetConnector());
		sf.addService(ServiceName.GuiProvider, new GuiProviderImpl());
		VerifyProfileListService internal = new VerifyProfileServiceImpl();
		sf.addService(ServiceName.VerifyProfileInternal, internal);
		internal.loadProfiles(null);
		VerifyProfileListService profile = new VerifyProfileSettingsDelegate();
		sf.addService(ServiceName.VerifyProfile, profile);
		profile.loadProfiles(null);
		userStore = new XmlStore(CertStoreType.TYPE_LOCAL);
		userStore.setTrustRules(RuleParamHelper.getTrustedStoresFromProfile((VerifyProfileService) profile));
		for (X509CertificateHolder cert : trusted)
			userStore.add(ObjectTypes.cert, new CertificateEx(cert.getEncoded()));
		StoreManager manager = new StoreManager();
		manager.add(userStore);
		sf.addService(ServiceName.CertStoreManager, manager);
		sf.addService(ServiceName.VerifyDefs, new VerifyDefs());
	}

	/** The certificate store manager with the user's store only (no trusted list, no CRL store). */
	private static class StoreManager extends CertStoreCollection implements CertStoreManager {
		@Override
		public void setServiceFactory(ServiceFactory sf) {
		}

		@Override
		public CrlUpdateHandler getCrlUpdaterHandler() {
			return null;
		}
	}
}
