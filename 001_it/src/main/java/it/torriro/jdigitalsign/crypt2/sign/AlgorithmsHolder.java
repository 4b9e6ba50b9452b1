package it.torriro.jdigitalsign.crypt2.sign;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * The signature algorithm of a signature and the digest algorithm it implies.
 */
public class AlgorithmsHolder {

	private final AlgorithmIdentifier signatureAlgor;
	private final AlgorithmIdentifier signatureHashAlgor;
	private final boolean hashAlgorNullParams;

	/**
	 * @param hashAlgorNullParams whether the digest algorithm of the SignerInfo carries NULL parameters
	 */
	public AlgorithmsHolder(ASN1ObjectIdentifier signatureAlgorId, boolean hashAlgorNullParams) {
		String name = new DefaultAlgorithmNameFinder().getAlgorithmName(signatureAlgorId);
		this.signatureAlgor = new DefaultSignatureAlgorithmIdentifierFinder().find(name);
		this.signatureHashAlgor = new AlgorithmIdentifier(
				new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgor).getAlgorithm(), DERNull.INSTANCE);
		this.hashAlgorNullParams = hashAlgorNullParams;
	}

	public ASN1ObjectIdentifier getSignatureAlgorId() {
		return signatureAlgor.getAlgorithm();
	}

	/**
	 * @return the signature algorithm as it goes into a SignerInfo (NULL parameters for RSA)
	 */
	public AlgorithmIdentifier getSignatureAlgor() {
		return signatureAlgor;
	}

	public ASN1ObjectIdentifier getSignatureHashAlgorId() {
		return signatureHashAlgor.getAlgorithm();
	}

	/**
	 * @return the digest algorithm of the signature, with NULL parameters
	 */
	public AlgorithmIdentifier getSignatureHashAlgor() {
		return signatureHashAlgor;
	}

	/**
	 * @return the digest algorithm as the SignerInfo carries it: with NULL parameters only if
	 * hashAlgorNullParams is set
	 */
	public AlgorithmIdentifier getSignatureHashAlgorFixed() {
		return hashAlgorNullParams ? signatureHashAlgor : new AlgorithmIdentifier(signatureHashAlgor.getAlgorithm());
	}

	public boolean isHashAlgorNullParams() {
		return hashAlgorNullParams;
	}

}
