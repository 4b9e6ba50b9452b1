package it.torriro.jdigitalsign.utils.bc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.torriro.testsupport.SoftHsm;
import it.torriro.testsupport.TestCerts;

import java.security.Provider;
import java.security.Security;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.junit.jupiter.api.Test;

/**
 * The names BouncyCastleUtils gives signature OIDs open a Signature on BouncyCastle (LocalBiosignSigner,
 * the verifiers) and on SunPKCS11 (SunPkcs11SignerService), and the digest/encryption halves the
 * verifiers join ("SHA256" + "with" + "RSA") name the same algorithm.
 */
class BouncyCastleUtilsTest {

	private static final ASN1ObjectIdentifier[] RSA = { PKCSObjectIdentifiers.sha1WithRSAEncryption,
			PKCSObjectIdentifiers.sha256WithRSAEncryption, PKCSObjectIdentifiers.sha384WithRSAEncryption,
			PKCSObjectIdentifiers.sha512WithRSAEncryption };

	@Test
	void signatureNamesOpenOnBouncyCastle() throws Exception {
		TestCerts.addBouncyCastle();
		Provider bc = Security.getProvider("BC");
		for (ASN1ObjectIdentifier oid : new ASN1ObjectIdentifier[] { RSA[0], RSA[1], RSA[2], RSA[3], X9ObjectIdentifiers.ecdsa_with_SHA256 }) {
			String name = BouncyCastleUtils.getSignatureAlgName(oid);
			String joined = BouncyCastleUtils.getDigestAlgName(oid.getId()) + "with" + BouncyCastleUtils.getEncryptionAlgName(oid.getId());
			assertEquals(bc.getService("Signature", name).getClassName(), bc.getService("Signature", joined).getClassName(), oid.getId());
		}
		assertEquals("SHA256", BouncyCastleUtils.getDigestAlgName(NISTObjectIdentifiers.id_sha256));
		assertEquals("RSA", BouncyCastleUtils.getEncryptionAlgName(PKCSObjectIdentifiers.rsaEncryption));
		assertEquals("AES", BouncyCastleUtils.getSymmetricKeyAlgorithmName(NISTObjectIdentifiers.id_aes256_CBC));
		// names shown in reports and written in verification profiles map back to the OID
		String name = BouncyCastleUtils.getKnownOidName(PKCSObjectIdentifiers.id_aa_signingCertificateV2, true);
		assertEquals(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId(), BouncyCastleUtils.getKnownOid(name));
		assertEquals(RSA[1].getId(), BouncyCastleUtils.getKnownOid(BouncyCastleUtils.getKnownOidName(RSA[1], true)));
		assertEquals("1.2.3.4", BouncyCastleUtils.getKnownOidName("1.2.3.4", true));
		// CmsSignatureVerifier: an ECDSA signer naming id-ecPublicKey as its signature algorithm
		String cmsName = new DefaultCMSSignatureAlgorithmNameGenerator().getSignatureName(
				new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey));
		assertEquals(X9ObjectIdentifiers.ecdsa_with_SHA256, new FixedSignatureAlgorithmIdentifierFinder().find(cmsName).getAlgorithm());
	}

	@Test
	void signatureNamesOpenOnSunPkcs11() throws Exception {
		Provider p11 = SoftHsm.provider();
		for (ASN1ObjectIdentifier oid : RSA) {
			Signature.getInstance(BouncyCastleUtils.getSignatureAlgName(oid), p11);
		}
	}
}
