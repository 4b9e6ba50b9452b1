package it.torriro.biosign.signature.cosign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.stubs.net.CoSignServer;
import it.torriro.testsupport.CoSignOptions;
import it.torriro.testsupport.SoapCallServices;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CoSign remote signer as the biometric signature uses it: the profile is provisioned with the
 * administrator's session, the signature session gives the profile's certificate, and the raw SHA-256 of
 * the signed attributes comes back as an RSA PKCS#1 signature that verifies with that certificate.
 */
class CoSignProtocolHandlerTest {

	@TempDir
	Path dir;

	@Test
	void provisionsTheProfileAndSignsWithItsCertificateKeepingItUntilTheSignerChanges() throws Exception {
		try (CoSignServer server = new CoSignServer(CoSignOptions.ADMIN, CoSignOptions.ADMIN_PASSWORD)) {
			server.start(0);
			ServiceFactory sf = SoapCallServices.assemble(dir);
			SettingsModifable settings = sf.getService(ServiceName.Settings);
			CoSignOptions.set(settings, server);

			X509Certificate first = signAndVerify(sf, signer("Mario"));
			assertEquals(server.getCa().getSubjectX500Principal(), first.getIssuerX500Principal());
			assertTrue(first.getSubjectX500Principal().getName().contains("CN=Mario Rossi"));

			// the same signer keeps the activated profile, so its key
			assertEquals(first, signAndVerify(sf, signer("Mario")));

			// other personal data: the outdated profile is deleted and provisioned anew
			X509Certificate renewed = signAndVerify(sf, signer("Maria"));
			assertNotEquals(first.getPublicKey(), renewed.getPublicKey());
			assertTrue(renewed.getSubjectX500Principal().getName().contains("CN=Maria Rossi"));
		}
	}

	private static SignerInfo signer(String firstName) {
		SignerInfo info = new SignerInfo();
		info.setFirstName(firstName);
		info.setLastName("Rossi");
		info.setFiscalCode("RSSMRA80A01H501U");
		info.setEmail("m.rossi@example.org");
		info.setCountry("IT");
		return info;
	}

	private static X509Certificate signAndVerify(ServiceFactory sf, SignerInfo who) throws Exception {
		CoSignProtocolHandler handler = new CoSignProtocolHandler(sf, who);
		try {
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(handler.getSignerCertificate()));
			byte[] signedAttributes = "signed attributes".getBytes(StandardCharsets.UTF_8);
			byte[] value = handler.calculateSignatureValue(MessageDigest.getInstance("SHA-256").digest(signedAttributes), "SHA256");

			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(certificate);
			verifier.update(signedAttributes);
			assertTrue(verifier.verify(value));
			return certificate;
		} finally {
			handler.finish();
		}
	}
}
