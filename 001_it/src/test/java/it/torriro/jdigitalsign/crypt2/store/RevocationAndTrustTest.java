package it.torriro.jdigitalsign.crypt2.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;

import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.gui2.GuiProviderImpl;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.jdigitalsign.main2.DownloadDialog;
import it.torriro.jdigitalsign.main2.cert.CertStoreManagerDialog;
import it.torriro.jdigitalsign.main2.option.SecurityOptionsDialog;
import it.torriro.jdigitalsign.schema.verify.Certref;
import it.torriro.jdigitalsign.schema.verify.Validation;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManager;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.stubs.net.FileServer;
import it.torriro.stubs.net.OcspResponder;
import it.torriro.stubs.net.StandInCertificates;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.TrustedLists;

import it.torriro.jdigitalsign.crypt2.store.impl.DownloadableStore;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/**
 * Revocation (CRL over HTTP and LDAP, OCSP), the user store and the trusted list, through the program's
 * certificate verification (crypt2.verify.cert.VerifyUtils, as the certificate views and store manager use it)
 * with the services ServiceFactoryInitializer assembles, the stand-ins on loopback ports.
 */
class RevocationAndTrustTest {

	/** The program's GUI provider, answering its questions as a user would. */
	static class UserGui extends GuiProviderImpl {
		final List<String> reported = new ArrayList<String>();
		final List<String> promptedSigners = new ArrayList<String>();
		boolean trustSigner;

		@Override
		public void reportException(Throwable t, String message, Object... args) {
			reported.add(message + ": " + t);
		}

		@Override
		public boolean promptTrustCnipaSigner(String subject) {
			promptedSigners.add(subject);
			return trustSigner;
		}

		@Override
		public DownloadProgressGui queryDownloadTrustedDb(String path, String url) {
			// the user confirms the download in the ExplainDialog
			return new DownloadDialog();
		}
	}

	static ProgramServices services;
	static ServiceFactory sf;
	static UserGui gui = new UserGui();
	static FileServer files;
	static InMemoryDirectoryServer ldap;

	/** The known signer of the Italian list, a resource next to TslStoreCollection, and its key. */
	static Path identityFile;
	static Ca identity;

	@BeforeAll
	static void assemble() throws Exception {
		identity = new Ca("TSL signer");
		identityFile = TrustedLists.installSigner(identity.cert);
		services = ProgramServices.assemble();
		sf = services.sf;
		services.postInitializeServiceFactory(sf);
		sf.addService(ServiceName.GuiProvider, gui);
		files = new FileServer();
		files.start(0);
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test");
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		ldap.startListening();
		ldap.add(new Entry("o=test", new Attribute("objectClass", "organization")));
	}

	@AfterAll
	static void stop() throws Exception {
		Files.delete(identityFile);
		files.stop();
		ldap.shutDown(true);
	}

	/** A CA key with its certificate. */
	static class Ca {
		final KeyPair keys = StandInCertificates.newKeyPair();
		final X509Certificate cert;

		Ca(String name) throws Exception {
			cert = StandInCertificates.issue("CN=" + name + ",O=test", keys.getPublic(), null, keys.getPrivate(),
					StandInCertificates.nextSerial(),
					new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
					new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation
							| KeyUsage.keyCertSign | KeyUsage.cRLSign).getEncoded()));
		}

		X509Certificate issue(String name, BigInteger serial, Extension... extensions) throws Exception {
			return StandInCertificates.issue("CN=" + name + ",O=test", StandInCertificates.newKeyPair().getPublic(), cert,
					keys.getPrivate(), serial, extensions);
		}

		/** A CRL with a CRL number, revoking the given serials. */
		byte[] crl(BigInteger... revoked) throws Exception {
			long now = System.currentTimeMillis();
			X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()),
					new Date(now - 60000));
			builder.setNextUpdate(new Date(now + 86400000L));
			builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
			for (BigInteger serial : revoked) {
				builder.addCRLEntry(serial, new Date(now - 60000), CRLReason.keyCompromise);
			}
			return builder.build(new JcaContentSignerBuilder(StandInCertificates.signatureAlgorithm(keys.getPrivate()))
					.build(keys.getPrivate())).getEncoded();
		}
	}

	static Extension crlDp(String url) throws Exception {
		DistributionPointName name = new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url)));
		return new Extension(Extension.cRLDistributionPoints, false,
				new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(name, null, null) }).getEncoded());
	}

	static void setOption(String name, String value) {
		SettingsModifable settings = (SettingsModifable) sf.getService(ServiceName.Settings);
		settings.setProperty2(null, "securityOptions." + name, value);
	}

	static CertStoreManager manager() {
		return (CertStoreManager) sf.getService(ServiceName.CertStoreManager);
	}

	/** Imports a certificate into the user store, as the store manager's import does. */
	static CertificateEx importCert(X509Certificate cert) throws Exception {
		return manager().getStore(CertStoreType.TYPE_LOCAL).add(ObjectTypes.cert, new CertificateEx(cert.getEncoded()));
	}

	/** A CA in the user store, its certificates checked for revocation (by OCSP first when ocsp). */
	static Ca trustedCa(String name, boolean ocsp) throws Exception {
		setOption("checkRevocation", "true");
		setOption("enableOcsp", Boolean.toString(ocsp));
		Ca ca = new Ca(name);
		importCert(ca.cert);
		return ca;
	}

	static Validations verify(X509Certificate cert) throws Exception {
		return VerifyUtils.verifyCerttificate(sf, manager(), new CertificateEx(cert.getEncoded()), null).getCertref().getValidations();
	}

	static void assertRevoked(Validations validations) {
		assertEquals(ValidationResult.ERROR, validations.getResult());
		assertTrue(validations.getValidation().stream().map(Validation::getId).anyMatch("error.revoked"::equals),
				VerifyUtils.formatValidations(validations));
	}

	static void assertPasses(Validations validations) {
		assertNotEquals(ValidationResult.ERROR, validations.getResult(), VerifyUtils.formatValidations(validations));
	}

	@Test
	void crlOverHttpRevokesAndPasses() throws Exception {
		Ca ca = trustedCa("HTTP CA", false);
		Extension dp = crlDp(files.getUrl("/http-ca.crl"));
		BigInteger revokedSerial = StandInCertificates.nextSerial();
		X509Certificate revoked = ca.issue("revoked", revokedSerial, dp);
		X509Certificate good = ca.issue("good", StandInCertificates.nextSerial(), dp);
		files.put("/http-ca.crl", ca.crl(revokedSerial));

		assertRevoked(verify(revoked));
		assertPasses(verify(good));
	}

	@Test
	void crlOverLdapRevokes() throws Exception {
		Ca ca = trustedCa("LDAP CA", false);
		BigInteger revokedSerial = StandInCertificates.nextSerial();
		ldap.add(new Entry("cn=LDAP CA,o=test", new Attribute("objectClass", "cRLDistributionPoint"),
				new Attribute("certificateRevocationList;binary", ca.crl(revokedSerial))));
		String url = "ldap://127.0.0.1:" + ldap.getListenPort() + "/cn=LDAP%20CA,o=test?certificateRevocationList;binary";
		X509Certificate revoked = ca.issue("revoked", revokedSerial, crlDp(url));

		assertRevoked(verify(revoked));
	}

	@Test
	void ocspRevokesThroughADelegatedResponderAndRefusesTheCaWithoutOcspSigning() throws Exception {
		Ca ca = trustedCa("OCSP CA", true);
		KeyPair responderKeys = StandInCertificates.newKeyPair();
		X509Certificate responder = StandInCertificates.issue("CN=OCSP responder,O=test", responderKeys.getPublic(), ca.cert,
				ca.keys.getPrivate(), StandInCertificates.nextSerial(),
				new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature).getEncoded()),
				new Extension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning).getEncoded()));
		OcspResponder delegated = new OcspResponder(ca.cert, responderKeys.getPrivate(), responder);
		OcspResponder byCa = new OcspResponder(ca.cert, ca.keys.getPrivate(), ca.cert);
		delegated.start(0);
		byCa.start(0);
		try {
			// the program checks revocation of certificates with a CRL distribution point; OCSP answers first
			Extension noCrl = crlDp(files.getUrl("/no-ocsp-ca.crl"));
			BigInteger revokedSerial = StandInCertificates.nextSerial();
			delegated.revoked(revokedSerial, new Date(System.currentTimeMillis() - 60000));
			X509Certificate revoked = ca.issue("revoked", revokedSerial, ocspAia(delegated), noCrl);
			assertRevoked(verify(revoked));
			// verified at a time before its revocation, the certificate passes, as a CRL's entry lets it
			CertVerifyCondition before = new CertVerifyCondition();
			before.setTime(new Date(System.currentTimeMillis() - 120000));
			assertPasses(VerifyUtils.verifyCerttificate(sf, manager(), new CertificateEx(revoked.getEncoded()), before).getCertref().getValidations());

			// the CA itself answers "good" but has no OCSPSigning usage: its answer is refused and the CRL decides
			BigInteger serial = StandInCertificates.nextSerial();
			byCa.issued(serial);
			files.put("/ocsp-ca.crl", ca.crl(serial));
			assertRevoked(verify(ca.issue("good by the CA", serial, ocspAia(byCa), crlDp(files.getUrl("/ocsp-ca.crl")))));
		} finally {
			delegated.stop();
			byCa.stop();
			setOption("enableOcsp", "false");
		}
	}

	@Test
	void aProfileRuleAppliesToEachExtendedKeyUsageItsConditionLists(@TempDir Path dir) throws Exception {
		setOption("checkRevocation", "false");
		Ca ca = new Ca("Mail CA");
		importCert(ca.cert);
		X509Certificate mail = ca.issue("mail", StandInCertificates.nextSerial(), new Extension(Extension.extendedKeyUsage, false,
				new ExtendedKeyUsage(KeyPurposeId.id_kp_emailProtection).getEncoded()));
		assertPasses(verify(mail));
		// a profile file that wants SHA-512 certificates for client authentication or e-mail (the second one listed)
		Path file = dir.resolve("profiles.xml");
		Files.writeString(file, "<profile xmlns='http://www.torriro.it/jdigitalsign/verifyProfile' id='mail' name='Mail'><validators>"
				+ "<validator id='mail.rules'><target>VerifyCertificate</target><rule type='signatureAlgor'>"
				+ "<param name='ext-ku' op='=='>1.3.6.1.5.5.7.3.2</param><param name='ext-ku' op='=='>1.3.6.1.5.5.7.3.4</param>"
				+ "<param>1.2.840.113549.1.1.13</param></rule></validator></validators></profile>");
		SettingsModifable settings = (SettingsModifable) sf.getService(ServiceName.Settings);
		String selected = settings.getProperty2("securityOptions.", "securityProfile");
		VerifyProfileListService profiles = sf.getService(ServiceName.VerifyProfile);
		setOption("securityProfilesFile", file.toString());
		setOption("securityProfile", "mail");
		try {
			profiles.loadProfiles(null);
			Validations validations = verify(mail);
			assertEquals(ValidationResult.ERROR, validations.getResult());
			assertTrue(validations.getValidation().stream().map(Validation::getId).anyMatch("validation.cert_not_sha256"::equals),
					VerifyUtils.formatValidations(validations));
		} finally {
			setOption("securityProfilesFile", "");
			setOption("securityProfile", selected);
			profiles.loadProfiles(null);
		}
	}

	@Test
	void httpsReachesOnlyAServerWhoseTrustedCertificateNamesTheHost(@TempDir Path dir) throws Exception {
		Ca ca = new Ca("HTTPS CA");
		KeyPair keys = StandInCertificates.newKeyPair();
		X509Certificate localhost = StandInCertificates.issue("CN=localhost,O=test", keys.getPublic(), ca.cert, ca.keys.getPrivate(),
				StandInCertificates.nextSerial(), new Extension(Extension.subjectAlternativeName, false,
						new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")).getEncoded()));
		char[] password = "test".toCharArray();
		KeyStore serverKeys = KeyStore.getInstance("PKCS12");
		serverKeys.load(null, null);
		serverKeys.setKeyEntry("server", keys.getPrivate(), password, new X509Certificate[] { localhost, ca.cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(serverKeys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
		server.start();
		String path = ":" + server.getAddress().getPort() + "/list.xml";
		try {
			// the platform's trusted certificates don't hold the test CA
			InternetConnector program = sf.getService(ServiceName.InternetConnector);
			assertThrows(SSLHandshakeException.class, () -> program.setupConnection("https://localhost" + path).getInputStream());

			// trusted by the JVM's trust store, the server is reached by the name its certificate gives, and only by that
			Path trustStore = dir.resolve("trusted.p12");
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("ca", ca.cert);
			try (OutputStream os = Files.newOutputStream(trustStore)) {
				trusted.store(os, password);
			}
			System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "test");
			// as in a program started with these settings
			InternetConnector connector = new InternetConnector();
			assertEquals(200, ((HttpURLConnection) connector.setupConnection("https://localhost" + path)).getResponseCode());
			assertThrows(SSLHandshakeException.class, () -> connector.setupConnection("https://127.0.0.1" + path).getInputStream());
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			server.stop(0);
		}
	}

	static Extension ocspAia(OcspResponder ocsp) throws Exception {
		return new Extension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
				AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocsp.getUrl()))).getEncoded());
	}

	@Test
	void importedCertificateMakesTrustedAndDeletingUndoes() throws Exception {
		setOption("checkRevocation", "false");
		Ca ca = new Ca("User CA");
		X509Certificate signer = ca.issue("signer", StandInCertificates.nextSerial());
		assertEquals(ValidationResult.ERROR, verify(signer).getResult());

		CertificateEx imported = importCert(ca.cert);
		assertPasses(verify(signer));

		manager().getStore(CertStoreType.TYPE_LOCAL).delete(ObjectTypes.cert, imported.getId());
		assertEquals(ValidationResult.ERROR, verify(signer).getResult());
	}

	@Test
	void trustedListIsDownloadedValidatedAndTrustsItsCa() throws Exception {
		setOption("checkRevocation", "false");
		Ca ca = new Ca("Qualified CA");
		X509Certificate signer = ca.issue("signer", StandInCertificates.nextSerial());
		files.put("/tsl-it.xml", TrustedLists.signedList(ca.cert, identity.keys.getPrivate(), identity.cert));
		assertEquals(ValidationResult.ERROR, verify(signer).getResult());

		// the address, given in the security options
		onEdt(() -> {
			SecurityOptionsDialog options = new SecurityOptionsDialog(null, sf);
			find(options, "trustedDbUrl", JTextField.class).setText(files.getUrl("/tsl-it.xml"));
			find(options, "okButton", JButton.class).doClick();
			return null;
		});
		try {
			// the store manager's update of the trusted list
			((DownloadableStore) manager().getStore(CertStoreType.TYPE_TSL_IT)).checkLoadStore(true);
			Certref certref = VerifyUtils.verifyCerttificate(sf, manager(), new CertificateEx(signer.getEncoded()), null).getCertref();
			assertPasses(certref.getValidations());
			// the CA comes from the trusted list
			assertEquals(CertStoreType.TYPE_TSL_IT.name(), certref.getIssuer().getCertref().getValidations().getCondition().stream()
					.filter(c -> "source".equals(c.getId())).findFirst().get().getValue());
			assertTrue(gui.promptedSigners.isEmpty());

			// the store manager's trusted list tab: the Italian list, updated, shows the CA
			onEdt(() -> {
				CertStoreManagerDialog manager = new CertStoreManagerDialog(null, sf);
				try {
					assertEquals("IT", find(manager, "certStoreSubType", JComboBox.class).getSelectedItem().toString());
					find(manager, "dbUpdate", JButton.class).doClick();
					JTable certs = find(manager, "certsTable", JTable.class);
					assertEquals(1, certs.getRowCount());
				} finally {
					manager.dispose();
				}
				return null;
			});
		} finally {
			setOption("trustedDbUrl", "");
		}
	}

	@Test
	void listSignedByAnUnknownSignerGoesToTheUser() throws Exception {
		Ca ca = new Ca("Other CA");
		KeyPair keys = StandInCertificates.newKeyPair();
		X509Certificate other = StandInCertificates.issue("CN=New TSL signer,O=test", keys.getPublic(), identity.cert,
				identity.keys.getPrivate(), StandInCertificates.nextSerial());
		files.put("/tsl-it.xml", TrustedLists.signedList(ca.cert, keys.getPrivate(), other));
		setOption("trustedDbUrl", files.getUrl("/tsl-it.xml"));
		DownloadableStore tsl = (DownloadableStore) manager().getStore(CertStoreType.TYPE_TSL_IT);
		try {
			gui.trustSigner = false;
			LocalizedException refused = assertThrows(LocalizedException.class, () -> tsl.checkLoadStore(true));
			assertEquals("error.cnipaValidate", refused.getErrid());
			assertEquals(1, gui.promptedSigners.size(), refused.getLocalizedMessage());
			assertTrue(gui.promptedSigners.get(0).contains("New TSL signer"));

			gui.trustSigner = true;
			tsl.checkLoadStore(true);
			assertEquals(2, gui.promptedSigners.size());
		} finally {
			gui.promptedSigners.clear();
			gui.trustSigner = false;
			setOption("trustedDbUrl", "");
		}
	}
}
