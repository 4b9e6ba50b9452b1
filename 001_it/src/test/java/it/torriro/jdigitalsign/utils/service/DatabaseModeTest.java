package it.torriro.jdigitalsign.utils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.X509CRLSelectorEx;
import it.torriro.jdigitalsign.crypt2.store.impl.DownloadableStore;
import it.torriro.jdigitalsign.crypt2.store.impl.db.CertStoreManagerDb;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.gui2.GuiProviderImpl;
import it.torriro.jdigitalsign.main2.DownloadDialog;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.schema.verify.Certref;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StarterUtils;
import it.torriro.jdigitalsign.utils.db.DbProviderDatasource;
import it.torriro.jdigitalsign.utils.db.DbUtils;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;
import it.torriro.stubs.net.FileServer;
import it.torriro.testsupport.PostgresCluster;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.TestCerts;
import it.torriro.testsupport.TrustedLists;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertSelector;
import java.security.cert.X509CertSelector;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Database mode (main.properties {@code mode=database}) on a PostgreSQL cluster of the installed server:
 * the schema, the settings with their timestamp accounts and devices, the user certificate and CRL store and the
 * downloaded trusted list.
 */
class DatabaseModeTest {

	private static PostgresCluster cluster;
	/** what the program's GUI reported, instead of its error dialogs */
	private static final List<String> reported = new ArrayList<String>();
	private static boolean downloadsRefused;

	@BeforeAll
	static void startCluster() throws Exception {
		cluster = PostgresCluster.start();
	}

	@AfterAll
	static void stopCluster() throws Exception {
		if (cluster != null)
			cluster.close();
	}

	/**
	 * The services of a program start whose main.properties says {@code mode=database}, as Starter and
	 * ServiceFactoryInitializerDb assemble them
	 */
	private static ServiceFactory start(String database) throws Exception {
		Properties main = cluster.mainProperties(database);
		ServiceFactoryInitializerDb initializer = new ServiceFactoryInitializerDb(
				new DbProviderDatasource(DbUtils.loadDataSource(new File(StarterUtils.getInstallPath()), main)));
		return ProgramServices.assemble(new ServiceFactory(null), initializer::initializeSettings);
	}

	/** The services with the GUI, the profiles, then the store manager, as postInitializeServiceFactory adds them */
	private static ServiceFactory startWithStores(String database) throws Exception {
		ServiceFactory sf = start(database);
		sf.addService(ServiceName.GuiProvider, new GuiProviderImpl() {
			@Override
			public DownloadProgressGui queryDownloadTrustedDb(String path, String url) throws LocalizedException {
				// the user confirms the download in the ExplainDialog, or refuses it
				if (downloadsRefused)
					throw new CancelException();
				return new DownloadDialog();
			}

			@Override
			public void reportException(Throwable t, String message, Object... args) {
				reported.add(message + ": " + t);
			}
		});
		ProgramServices.addVerifyProfiles(sf);
		new ServiceFactoryInitializerDb(sf.getService(ServiceName.DbConnectionFactory)).initializeCertStoreManager(sf);
		return sf;
	}

	private static int count(ServiceFactory sf, String sql) throws Exception {
		DbConnectionFactory db = sf.getService(ServiceName.DbConnectionFactory);
		try (Connection conn = db.getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void theSchemaIsCreatedOnceAndFoundAgain() throws Exception {
		cluster.createDatabase("jds_schema");
		ServiceFactory first = start("jds_schema");
		int devices = count(first, "SELECT COUNT(*) FROM JDS_DEVICES");
		assertTrue(devices > 0, "devices.xml copied into JDS_DEVICES");

		ServiceFactory again = start("jds_schema");
		assertEquals(2, count(again, "SELECT VERSION FROM JDS_VERSION WHERE NAME = 'JDS'"));
		assertEquals(1, count(again, "SELECT COUNT(*) FROM JDS_VERSION"));
		assertEquals(devices, count(again, "SELECT COUNT(*) FROM JDS_DEVICES"));
		// nothing activated: the activation profile's store (JDS_STORES_DATA) is empty, as the start reads it
		ActivationProfile activation = again.getService("biosign.ActivationProfile");
		activation.load();
		assertNull(activation.getData());

		DbConnectionFactory db = again.getService(ServiceName.DbConnectionFactory);
		db.dropSchema(false);
		assertEquals(0, count(again, "SELECT COUNT(*) FROM information_schema.tables WHERE table_name LIKE 'jds_%'"));
	}

	@Test
	void settingsATimestampAccountAndADeviceSurviveARestart() throws Exception {
		cluster.createDatabase("jds_settings");
		ServiceFactory sf = start("jds_settings");
		SettingsModifable settings = sf.getService(ServiceName.Settings);
		settings.setProperty2("securityOptions.", "checkRevocation", "false");
		settings.saveSettings();

		SettingsTimestamp tsa = settings.getChildSettings(SettingsTimestamp.NAME);
		Server account = SettingsTimestamp.of.createServer();
		account.setName("TSA");
		account.setProto("Specifiche RFC3161");
		account.setValue("http://127.0.0.1/tsa");
		account.setPort(3318);
		account.setPolicyAdd(true);
		account.setPolicyOID("1.2.3.4");
		account.setHash("SHA-256");
		account.setAskPsw(true);
		account.setUser("user");
		account.setPsw("secret");
		Server plain = SettingsTimestamp.of.createServer();
		plain.setName("plain");
		plain.setValue("http://127.0.0.1/plain");
		plain.setPolicyAdd(false);
		plain.setPolicyOID("1.2.3.5");
		tsa.getServers().getServer().addAll(List.of(account, plain));
		tsa.saveSettings();

		SettingsDevices devices = settings.getChildSettings(SettingsDevices.NAME);
		Module token = SettingsDevices.of.createModule();
		token.setName("token");
		token.setType("pkcs11");
		token.setValue("/usr/lib/token.so");
		token.setDisabled(true);
		devices.getModules().getModule().add(token);
		devices.getModules().setModulesel("token");
		devices.getModules().setSlotsel("2");
		devices.saveSettings();

		settings = start("jds_settings").getService(ServiceName.Settings);
		assertEquals("false", settings.getProperty2("securityOptions.", "checkRevocation"));

		List<Server> servers = ((SettingsTimestamp) settings.getChildSettings(SettingsTimestamp.NAME)).getServers().getServer();
		assertEquals(2, servers.size());
		Server tsa1 = servers.get(servers.get(0).getName().equals("TSA") ? 0 : 1);
		Server tsa2 = servers.get(servers.get(0).getName().equals("TSA") ? 1 : 0);
		assertEquals(List.of("Specifiche RFC3161", "http://127.0.0.1/tsa", 3318, true, "1.2.3.4", "SHA-256", true, false, "user", "secret"),
				List.of(tsa1.getProto(), tsa1.getValue(), tsa1.getPort(), tsa1.isPolicyAdd(), tsa1.getPolicyOID(), tsa1.getHash(),
						tsa1.isAskPsw(), tsa1.isAuthority(), tsa1.getUser(), tsa1.getPsw()));
		assertNull(tsa2.getPort());
		assertFalse(tsa2.isPolicyAdd(), "no policy OID kept when the policy is not added");

		Modules modules = ((SettingsDevices) settings.getChildSettings(SettingsDevices.NAME)).getModules();
		Module found = modules.getModule().stream().filter(m -> "token".equals(m.getName())).findFirst().get();
		assertEquals(List.of("pkcs11", "/usr/lib/token.so", true), List.of(found.getType(), found.getValue(), found.isDisabled()));
		assertEquals(List.of("token", "2"), List.of(modules.getModulesel(), modules.getSlotsel()));
	}

	@Test
	void theUserStoreFindsACertificateBySubjectIssuerAndSerialAndKeyIdAndKeepsTheCrlsItDownloads() throws Exception {
		cluster.createDatabase("jds_store");
		ServiceFactory sf = startWithStores("jds_store");
		CertStoreManagerDb manager = sf.getService(ServiceName.CertStoreManager);
		StoreEx store = manager.getStore(CertStoreType.TYPE_LOCAL);

		try (FileServer crlHost = new FileServer()) {
			crlHost.start(0);
			String crlUrl = crlHost.getUrl("/ca.crl");
			TestCerts.KeyCert ca = TestCerts.selfSigned("Test CA");
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair keys = kpg.generateKeyPair();
			long now = System.currentTimeMillis();
			JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
			GeneralNames dp = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
			X509CertificateHolder holder = new JcaX509v3CertificateBuilder(ca.cert.getSubject(), BigInteger.valueOf(4711), new Date(now - 60000),
					new Date(now + 86400000L), new X500Name("CN=Mario Rossi, O=Test, C=IT"), keys.getPublic())
					.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(keys.getPublic()))
					.addExtension(Extension.cRLDistributionPoints, false,
							new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(dp), null, null) }))
					.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(ca.keys.getPrivate()));
			CertificateEx cert = new CertificateEx(holder.getEncoded());
			store.add(ObjectTypes.cert, new CertificateEx(ca.cert.getEncoded()));
			store.add(ObjectTypes.cert, cert);

			// as CertVerifier looks up the issuers of a certificate
			X509CertSelector bySubject = new X509CertSelector();
			bySubject.setSubject(cert.getSubjectX500Principal());
			// as XadesSignatureInfo and xades4j look up the signer of an X509IssuerSerial
			X509CertSelector byIssuerSerial = new X509CertSelector();
			byIssuerSerial.setIssuer(cert.getIssuerX500Principal());
			byIssuerSerial.setSerialNumber(cert.getSerialNumber());
			// as CmsSignatureVerifier looks up a signer named by its key identifier
			byte[] skid = ext.createSubjectKeyIdentifier(keys.getPublic()).getKeyIdentifier();
			CertSelector byKeyId = new JcaX509CertSelectorConverter().getCertSelector(new SignerId(skid));
			for (CertSelector selector : List.of(bySubject, byIssuerSerial, byKeyId)) {
				Collection<? extends CertificateEx> found = store.getCertificatesEx(selector, null);
				assertEquals(List.of(cert), List.copyOf(found), selector.toString());
				assertEquals(store, found.iterator().next().getSource());
			}

			// as CertVerifier.checkRevocation asks for a certificate's CRLs: fetched from its distribution point into the tables
			CrlEx crl = new CrlEx(new X509v2CRLBuilder(ca.cert.getSubject(), new Date(now)).setNextUpdate(new Date(now + 86400000L))
					.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(ca.keys.getPrivate())).getEncoded());
			crlHost.put("/ca.crl", crl.getEncoded());
			X509CRLSelectorEx forCert = new X509CRLSelectorEx();
			forCert.setCertificateChecking(cert);
			forCert.setValidDate(new Date());
			forCert.addIssuer(cert.getIssuerX500Principal());
			assertEquals(List.of(crl), List.copyOf(store.getCRLsEx(forCert, null)));
			crlHost.stop();
			CrlEx kept = store.getCRLsEx(forCert, null).iterator().next();
			assertEquals(List.of(crl, crlUrl), List.of(kept, kept.getUrl()));
			assertEquals(1, count(sf, "SELECT COUNT(*) FROM JDS_CRLSTORE"));
		}
	}

	@Test
	void aDownloadedTrustedListIsKeptInTheTablesAndStillTrustsItsCaAfterARestart() throws Exception {
		cluster.createDatabase("jds_tsl");
		int caUsage = KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyCertSign | KeyUsage.cRLSign;
		TestCerts.KeyCert signer = TestCerts.selfSigned("TSL signer", caUsage);
		TestCerts.KeyCert ca = TestCerts.selfSigned("Qualified CA", caUsage);
		CertificateEx user = new CertificateEx(TestCerts.issued("Mario Rossi", ca, 0).cert.getEncoded());
		Path signerFile = TrustedLists.installSigner(new CertificateEx(signer.cert.getEncoded()));
		try (FileServer tslHost = new FileServer()) {
			tslHost.start(0);
			tslHost.put("/tsl-it.xml", TrustedLists.signedList(new CertificateEx(ca.cert.getEncoded()), signer.keys.getPrivate(),
					new CertificateEx(signer.cert.getEncoded())));
			ServiceFactory sf = startWithStores("jds_tsl");
			SettingsModifable settings = sf.getService(ServiceName.Settings);
			settings.setProperty2("securityOptions.", "checkRevocation", "false");
			String url = tslHost.getUrl("/tsl-it.xml");
			settings.setProperty2("securityOptions.", "trustedDbUrl", url);
			settings.saveSettings();
			// the store manager's update of the trusted list
			CertStoreManagerDb manager = sf.getService(ServiceName.CertStoreManager);
			((DownloadableStore) manager.getStore(CertStoreType.TYPE_TSL_IT)).checkLoadStore(true);
			assertTrue(count(sf, "SELECT COUNT(*) FROM JDS_STORES_DATA WHERE STORE = 'TSL_IT'") > 0);
			assertEquals(1, count(sf, "SELECT COUNT(*) FROM JDS_STORES_PROPERTIES WHERE STORE = 'TSL_IT'"));
			tslHost.stop();
			downloadsRefused = true;

			// a new start reads the list back from the tables, the stand-in gone
			ServiceFactory again = startWithStores("jds_tsl");
			// the saved address, which ProgramServices clears at each start
			((SettingsModifable) again.getService(ServiceName.Settings)).setProperty2("securityOptions.", "trustedDbUrl", url);
			Certref certref = VerifyUtils.verifyCerttificate(again, again.getService(ServiceName.CertStoreManager), user, null).getCertref();
			assertNotEquals(ValidationResult.ERROR, certref.getValidations().getResult(), VerifyUtils.formatValidations(certref.getValidations())
					+ reported);
			assertEquals(CertStoreType.TYPE_TSL_IT.name(), certref.getIssuer().getCertref().getValidations().getCondition().stream()
					.filter(c -> "source".equals(c.getId())).findFirst().get().getValue());
		} finally {
			downloadsRefused = false;
			Files.delete(signerFile);
		}
	}
}
