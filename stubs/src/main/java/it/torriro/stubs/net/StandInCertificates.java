package it.torriro.stubs.net;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keys and certificates for the server stand-ins started by hand (their callers in tests make their own):
 * RSA keys, certificates valid from a day ago for a year.
 */
public final class StandInCertificates {

	private static final AtomicLong serials = new AtomicLong(System.currentTimeMillis());

	private StandInCertificates() {
	}

	public static KeyPair newKeyPair() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * @return  The next serial number, unique in this process.
	 */
	public static BigInteger nextSerial() {
		return BigInteger.valueOf(serials.incrementAndGet());
	}

	/**
	 * Issues a certificate.
	 * @param subject     The subject DN, e.g. "CN=Test CA".
	 * @param key         The subject's public key.
	 * @param issuer      The issuer's certificate, null for a self-signed one.
	 * @param issuerKey   The issuer's private key (the subject's own for a self-signed one).
	 * @param serial      The serial number.
	 * @param extensions  The extensions.
	 */
	public static X509Certificate issue(String subject, PublicKey key, X509Certificate issuer, PrivateKey issuerKey,
			BigInteger serial, Extension... extensions) throws GeneralSecurityException, CertIOException, OperatorCreationException {
		long now = System.currentTimeMillis();
		X500Name issuerName = (issuer == null) ? new X500Name(subject)
				: X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, serial,
				new Date(now - 86400000L), new Date(now + 365L * 86400000L), new X500Name(subject), key);
		for (Extension extension : extensions) {
			builder.addExtension(extension);
		}
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder(signatureAlgorithm(issuerKey)).build(issuerKey)));
	}

	/**
	 * @return  The certificate in PEM.
	 */
	public static String toPem(X509Certificate certificate) throws GeneralSecurityException {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(
				certificate.getEncoded()) + "\n-----END CERTIFICATE-----";
	}

	/**
	 * @return  SHA-256 with the key's algorithm (RSA or EC).
	 */
	public static String signatureAlgorithm(PrivateKey key) {
		return "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
	}

}
