/*
 * Builds the application's services in two phases on one ServiceFactory. initializeServiceFactory
 * verifies the jar, registers defines, watcher and settings, and may create a default timestamp
 * server. postInitializeServiceFactory then adds GUI, verification profiles, OCSP, cert store,
 * signer and verify defs, and loads the activation profile. Subclasses decide where settings, cert
 * store and activation profile live through the two abstract hooks. Later steps read services
 * registered by earlier ones, so the order inside both methods matters.
 */
package it.torriro.jdigitalsign.utils.service;

import def.Placeholder;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.signers.sunp11.SunPkcs11SignerService;
import it.torriro.jdigitalsign.crypt2.signers.sunp11.SunPkcs11SignerServiceOneTime;
import it.torriro.jdigitalsign.crypt2.store.impl.crlupd.OCSPServiceImpl;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyDefs;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileServiceImpl;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileSettingsDelegate;
import it.torriro.jdigitalsign.gui2.GuiProviderImpl;
import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.def.JarVerifier;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.jdigitalsign.utils.service.itf.SigantureHandlerService;
import it.torriro.jdigitalsign.utils.xslt.XsltCacheImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceFactoryInitializer {

	private static final Logger logger = LoggerFactory
			.getLogger(ServiceFactoryInitializer.class);

	/**
	 * Directory, set through setRootPropsLocation, where postInitializeServiceFactory looks for
	 * cert_verify_overrides.json; set it before that call.
	 */
	private String rootPorpsLocation;
	
	public ServiceFactoryInitializer() {
		super();
	}
	
	public void setRootPropsLocation(String rootPorpsLocation) {
		this.rootPorpsLocation = rootPorpsLocation;
	}
	
	public void initializeServiceFactory(ServiceFactory factory) throws Exception {
		// il check deve essere fatto sul jar da cui e' preso Placeholder
		JarVerifier.verify(Placeholder.class);

		// Registered before the watcher, which is built from these defines.
		Defines defs = new DefinesImpl(Placeholder.class, true);
		factory.addService(ServiceName.Defines, defs);
		factory.addService(ServiceName.SignatureWatcherService, new SignatureWatcherServiceImpl(defs));
		factory.addService(ServiceName.WebReg3Provider, new WebReg3ProviderImpl());
		
		// The subclass must register Settings here, since postInitializeSettings reads it right
		// after.
		initializeSettings(factory);
		postInitializeSettings(factory, defs);
		
		factory.addService(ServiceName.XsltCache,new XsltCacheImpl());
		factory.addService(ServiceName.InternetConnector, new InternetConnector());
	}

	/**
	 * Must register ServiceName.Settings and the "biosign.ActivationProfile" service, both of
	 * which this class reads later.
	 */
	protected abstract void initializeSettings(ServiceFactory factory) throws Exception;


	public void postInitializeServiceFactory(ServiceFactory factory) throws LocalizedException {
		factory.addService(ServiceName.GuiProvider, new GuiProviderImpl());
		VerifyProfileListService internal = new VerifyProfileServiceImpl();
		factory.addService(ServiceName.VerifyProfileInternal, internal);
		// Each profile service is registered before loadProfiles, so it already holds the factory
		// while loading.
		internal.loadProfiles(null);
		// nuovo delegato
		VerifyProfileListService profile = new VerifyProfileSettingsDelegate();
		factory.addService(ServiceName.VerifyProfile, profile);
		profile.loadProfiles(null);
		
		factory.addService(ServiceName.OCSPService, new OCSPServiceImpl());

		// Done before the signer is set up; the key selector reads the cert store only when a key
		// is picked.
		initializeCertStoreManager(factory);
		try {
			it.torriro.jdigitalsign.utils.service.itf.Settings settings = factory.getService(ServiceName.Settings);
			String handlerType = settings.getProperty2(null, "signatureHandler");
			SigantureHandlerService sh;
			// Only the exact value "onetime" selects the one-time signer; a missing or any other
			// value gets the default one.
			if ("onetime".equals(handlerType)) {
				sh = new SunPkcs11SignerServiceOneTime();
			} else {
				// aggiungere qui eventuali sign provider
				sh = new SunPkcs11SignerService();
			}
			factory.addService(ServiceName.SignatureHandler, sh);
			sh.setKeySelector(new GuiKeySelector(factory));
			// The same handler instance serves both signing and decryption.
			factory.addService(ServiceName.DecryptionHandler, sh);
		} catch (NoClassDefFoundError e) {
		} catch (ClassNotFoundException e) {
		}
		VerifyDefs defs = new VerifyDefs();
		factory.addService(ServiceName.VerifyDefs, defs);
		// override dei profili di verifica via file
		try {
			defs.load(new FileInputStream(rootPorpsLocation
					+ File.separator + "cert_verify_overrides.json"), false);
		} catch (Exception e) {
			logger.warn("cannot load certificate verify overrides", e);
		}
		// Registered by the subclass in initializeSettings under this plain string key.
		ActivationProfile ap = factory.getService("biosign.ActivationProfile");
		ap.load();
	}



	/**
	 * Must register ServiceName.CertStoreManager.
	 */
	protected abstract void initializeCertStoreManager(ServiceFactory factory);


	private void postInitializeSettings(ServiceFactory factory, Defines defs) throws Exception {
		SettingsModifable settings = (SettingsModifable) factory.getService(ServiceName.Settings);
		it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp settingsTimestamp = (it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp) settings.getChildSettings("SettingsTimestamp");
		List<Server> servers = settingsTimestamp.getServers().getServer();

		// The mode is "never" unless defined. "always" adds the account when no saved server has
		// its name, "ifempty" only when the list is empty, and any other value adds nothing.
		// Example: "ifempty" with two saved servers leaves the list unchanged.
		String defaultTsa = defs.getProperty(DefinesConst.tsa_DefaultAccount, "never");
		String tsaName = defs.getProperty(DefinesConst.tsa_Name);
		boolean createAccount = false;
		if ( "always".equals(defaultTsa) ) {
			boolean found = false;
			for ( Server server: servers ) {
				if ( server.getName().equals(tsaName) ) {
					found = true;
					break;
				}
			}
			createAccount = !found;
		} else if ("ifempty".equals(defaultTsa) ) {
			createAccount = servers.isEmpty();
		}
		if ( createAccount ) {
			Server server = it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp.of.createServer();
			server.setName(tsaName);
			server.setProto(defs.getProperty(DefinesConst.tsa_Proto));
			server.setPolicyAdd(Boolean.parseBoolean(defs.getProperty(DefinesConst.tsa_PolicyAdd)));
			server.setPolicyOID(defs.getProperty(DefinesConst.tsa_PolicyOID));
			server.setHash(defs.getProperty(DefinesConst.tsa_Hash));
			server.setValue(defs.getProperty(DefinesConst.tsa_Address));
			// A missing or non-numeric port makes parseInt throw, which aborts
			// initializeServiceFactory.
			server.setPort(Integer.parseInt(defs.getProperty(DefinesConst.tsa_Port)));
			server.setAskPsw(Boolean.parseBoolean(defs.getProperty(DefinesConst.tsa_UseAuth)));
			server.setAuthority(Boolean.parseBoolean(defs.getProperty(DefinesConst.tsa_PromptAuth)));
			server.setUser(defs.getProperty(DefinesConst.tsa_Login));
			// The password is stored encrypted.
			server.setPsw(SecurityUtils.encryptString(defs.getProperty(DefinesConst.tsa_Password)));
			// Inserted first in the list, then saved and announced to timestampOptions listeners.
			servers.add(0,server);
			settingsTimestamp.saveSettings();
			settings.fireSettingChanged(SettingsListener.Topic.timestampOptions);
		}
	}
	
}
