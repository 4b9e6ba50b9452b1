package it.torriro.jdigitalsign.utils.bc;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.SignatureAlgorithmIdentifierFinder;

/**
 * Finds signature algorithms by the names DefaultCMSSignatureAlgorithmNameGenerator makes, also
 * those the default finder does not accept: a public key OID in place of the encryption name
 * ("SHA256with1.2.840.10045.2.1", when a signer gives id-ecPublicKey as signature algorithm),
 * and dotted OIDs.
 */
public class FixedSignatureAlgorithmIdentifierFinder implements SignatureAlgorithmIdentifierFinder {

	private static final String OID = "[0-2](\\.[0-9]+)+";

	private final SignatureAlgorithmIdentifierFinder finder = new DefaultSignatureAlgorithmIdentifierFinder();

	@Override
	public AlgorithmIdentifier find(String sigName) {
		try {
			return finder.find(sigName);
		} catch (IllegalArgumentException e) {
			int with = sigName.lastIndexOf("with");
			if (with > 0 && sigName.substring(with + 4).matches(OID)) {
				return finder.find(sigName.substring(0, with + 4) + BouncyCastleUtils.getEncryptionAlgName(sigName.substring(with + 4)));
			}
			if (sigName.matches(OID)) {
				return new AlgorithmIdentifier(new ASN1ObjectIdentifier(sigName));
			}
			throw e;
		}
	}

}
