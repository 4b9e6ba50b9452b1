package it.torriro.testsupport;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keys and self-signed certificates made with BouncyCastle for tests.
 */
public final class TestCerts {

	/** An RSA key with its self-signed certificate. */
	public static final class KeyCert {
		public final KeyPair keys;
		public final X509CertificateHolder cert;

		KeyCert(KeyPair keys, X509CertificateHolder cert) {
			this.keys = keys;
			this.cert = cert;
		}
	}

	private TestCerts() {
	}

	/** Registers the BC provider, as Starter does. */
	public static void addBouncyCastle() {
		if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
	}

	public static KeyCert selfSigned(String cn) throws Exception {
		return selfSigned(cn, 0);
	}

	/** @param keyUsage	the bits of a KeyUsage extension (org.bouncycastle.asn1.x509.KeyUsage), 0 for none */
	public static KeyCert selfSigned(String cn, int keyUsage) throws Exception {
		return issued(cn, null, keyUsage);
	}

	/**
	 * A certificate for a new key signed by issuer (self-signed if null); a key usage with keyCertSign makes it a CA
	 *
	 * @param keyUsage	the bits of a KeyUsage extension (org.bouncycastle.asn1.x509.KeyUsage), 0 for none
	 */
	public static KeyCert issued(String cn, KeyCert issuer, int keyUsage) throws Exception {
		addBouncyCastle();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair keys = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn);
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer == null ? name : issuer.cert.getSubject(),
				BigInteger.valueOf(System.nanoTime()), new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic());
		if (keyUsage != 0) builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		if ((keyUsage & KeyUsage.keyCertSign) != 0) builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		X509CertificateHolder cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC")
				.build((issuer == null ? keys : issuer.keys).getPrivate()));
		return new KeyCert(keys, cert);
	}
}
