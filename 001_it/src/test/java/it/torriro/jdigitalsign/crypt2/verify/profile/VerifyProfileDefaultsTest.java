package it.torriro.jdigitalsign.crypt2.verify.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.SettingsBase;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.testsupport.ProgramServices;

import java.util.Date;
import java.util.LinkedHashSet;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.junit.jupiter.api.Test;

/**
 * The start loads the built-in profiles (profiles-default.xml), selects the
 * one named by the default settings (SettingsDefault.properties) and builds
 * the trusted store rules from it; the internal profiles carry them too.
 */
class VerifyProfileDefaultsTest {

	/** Only the defaults, as SettingsBase loads them (the file mode adds its folder). */
	private static class DefaultSettings extends SettingsBase {
		private static final long serialVersionUID = 1L;

		DefaultSettings() {
			defaults = loadDefaults();
			for (SettingsListener.Topic topic : SettingsListener.Topic.values()) {
				listeners.put(topic, new LinkedHashSet<SettingsListener>());
			}
		}

		@Override
		public String getSettingsDir() {
			return null;
		}

		@Override
		public Date readLastChangeTime() {
			return null;
		}

		@Override
		public void reloadSettings() {
		}

		@Override
		public void saveSettings() {
		}
	}

	private static TrustedStoreRules trustedStores(VerifyProfileService profile) throws Exception {
		final TrustedStoreRules rules = new TrustedStoreRules();
		profile.evaluateTarget(ValidatorTarget.InitCertStores, RuleType.trustedStores,
				(value, params) -> rules.init(value));
		return rules;
	}

	@Test
	void defaultProfileIsSelectedAndEveryProfileReadsItsTrustedStores() throws Exception {
		DefaultSettings settings = new DefaultSettings();
		ServiceFactory sf = new ServiceFactory(null);
		sf.addService(ServiceName.Settings, settings);
		ProgramServices.addVerifyProfiles(sf);
		VerifyProfileListService internal = sf.getService(ServiceName.VerifyProfileInternal);
		VerifyProfileListService profile = sf.getService(ServiceName.VerifyProfile);

		assertEquals(settings.getProperty2("securityOptions.", "securityProfile"), profile.getSelectedProfile());
		assertEquals("Standard", profile.getName());
		for (String id : new String[] { "standard", "soft", "ocsp", "tsl", "biosign" }) {
			TrustedStoreRules rules = trustedStores(id.equals("standard") ? profile : internal.getProfile(id));
			assertTrue(rules.isTristed(CertStoreType.TYPE_TSL_IT, "IT"), id);
			assertTrue(rules.isTristed(CertStoreType.TYPE_TSL_EU, "DE"), id);
			assertTrue(rules.isTristed(CertStoreType.TYPE_LOCAL, null), id);
			assertFalse(rules.isTristed(CertStoreType.TYPE_ATTACHED, null), id);
		}

		// the other defaults read without a default of their own
		assertTrue(Integer.parseInt(settings.getProperty2("internetOptions.", "connAttempts")) >= 1);
		Integer.parseInt(settings.getProperty2("internetOptions.", "connTimeout"));
		Integer.parseInt(settings.getProperty2("securityOptions.", "forceCrlRefreshHours"));
		Integer.parseInt(settings.getProperty2("securityOptions.", "checkNewCnipaInterval"));
		new ASN1ObjectIdentifier(settings.getProperty2("generalOptions.", "encryptionType"));
		assertFalse(settings.getProperty2("biosignOptions.", "deviceType").isEmpty());
	}
}
