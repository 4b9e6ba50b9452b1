package it.torriro.jdigitalsign.utils.bc;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.SignatureAlgorithmIdentifierFinder;

/**
 * Finds signature algorithms by the names DefaultCMSSignatureAlgorithmNameGenerator makes, also
 * those the default finder does not accept: digest names written with a dash ("SHA-256withRSA")
 * and dotted OIDs.
 */
public class FixedSignatureAlgorithmIdentifierFinder implements SignatureAlgorithmIdentifierFinder {

	private final SignatureAlgorithmIdentifierFinder finder = new DefaultSignatureAlgorithmIdentifierFinder();

	@Override
	public AlgorithmIdentifier find(String sigName) {
		try {
			return finder.find(sigName);
		} catch (IllegalArgumentException e) {
			int with = sigName.toUpperCase().indexOf("WITH");
			if (with > 0 && sigName.indexOf('-') > 0 && sigName.indexOf('-') < with) {
				return find(sigName.substring(0, with).replace("-", "") + sigName.substring(with));
			}
			if (sigName.matches("[0-2](\\.[0-9]+)+")) {
				return new AlgorithmIdentifier(new ASN1ObjectIdentifier(sigName));
			}
			throw e;
		}
	}

}
