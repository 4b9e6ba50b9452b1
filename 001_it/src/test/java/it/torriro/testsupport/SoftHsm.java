package it.torriro.testsupport;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

import it.torriro.testsupport.TestCerts.KeyCert;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * A SoftHSM2 token (the PKCS#11 stand-in) in target/softhsm, opened through SunPKCS11. The test JVM
 * gets SOFTHSM2_CONF from the build; the test is skipped where SoftHSM2 is not installed.
 */
public final class SoftHsm {

	public static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
	public static final String PIN = "1234";

	private static Provider provider;
	private static KeyCert ca, signer;

	private SoftHsm() {
	}

	/** @return a SunPKCS11 provider on an initialised token (label "test", user PIN {@link #PIN}) */
	public static synchronized Provider provider() throws Exception {
		String conf = System.getenv("SOFTHSM2_CONF");
		assumeTrue(conf != null && new File(LIBRARY).exists(), "SoftHSM2 not available");
		if (provider == null) {
			File tokens = new File(new File(conf).getParentFile(), "tokens");
			tokens.mkdirs();
			Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n")
					.getBytes(StandardCharsets.US_ASCII));
			if (tokens.list().length == 0) {
				ProcessBuilder init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", PIN);
				init.environment().put("SOFTHSM2_CONF", conf);
				assumeTrue(init.inheritIO().start().waitFor() == 0, "softhsm2-util failed");
			}
			provider = Security.getProvider("SunPKCS11").configure("--name=SoftHSM\nlibrary=" + LIBRARY + "\nslotListIndex=0\n");
		}
		return provider;
	}

	/**
	 * Puts a private key with its certificate on the token under the alias (SunPKCS11 gives both the same
	 * CKA_ID, and the key its modulus and public exponent); an entry of the same alias is replaced. The token is
	 * logged out again (the login holds for the whole process, a C_Login of the program would fail)
	 */
	public static void putKey(String alias, PrivateKey key, X509CertificateHolder cert) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS11", provider());
		ks.load(null, PIN.toCharArray());
		try {
			ks.setKeyEntry(alias, key, null, new X509Certificate[] { new JcaX509CertificateConverter().getCertificate(cert) });
		} finally {
			((AuthProvider)provider()).logout();
		}
	}

	/** Puts a certificate alone (no key) on the token under the label, replacing those of the same label */
	public static void putCertificate(String label, X509CertificateHolder cert) throws Exception {
		provider();
		PKCS11 p11 = PKCS11.getInstance(LIBRARY, "C_GetFunctionList", null, false);
		long session = p11.C_OpenSession(p11.C_GetSlotList(true)[0], PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
		try {
			CK_ATTRIBUTE[] byLabel = { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE), new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, label) };
			p11.C_FindObjectsInit(session, byLabel);
			long[] old = p11.C_FindObjects(session, 100);
			p11.C_FindObjectsFinal(session);
			for (long object : old) p11.C_DestroyObject(session, object);
			p11.C_CreateObject(session, new CK_ATTRIBUTE[] { byLabel[0], byLabel[1], new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_SUBJECT, cert.getSubject().getEncoded()), new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, cert.getEncoded()) });
		} finally {
			p11.C_CloseSession(session);
		}
	}

	/** @return the CA that issued {@link #signer()} */
	public static synchronized KeyCert ca() throws Exception {
		signer();
		return ca;
	}

	/**
	 * @return the signer: an RSA key and its certificate (issued by {@link #ca()}, key usage nonRepudiation and
	 *         digitalSignature), put on the token once per run under the alias "signer"
	 */
	public static synchronized KeyCert signer() throws Exception {
		if (signer == null) {
			ca = TestCerts.issued("Test CA", null, KeyUsage.keyCertSign | KeyUsage.cRLSign);
			KeyCert made = TestCerts.issued("Test Signer", ca, KeyUsage.nonRepudiation | KeyUsage.digitalSignature);
			putKey("signer", made.keys.getPrivate(), made.cert);
			signer = made;
		}
		return signer;
	}
}
