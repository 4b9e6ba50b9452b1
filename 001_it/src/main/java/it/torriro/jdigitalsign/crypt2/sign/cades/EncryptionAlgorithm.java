package it.torriro.jdigitalsign.crypt2.sign.cades;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;

/**
 * The content encryption algorithms offered for CMS envelopes.
 */
public enum EncryptionAlgorithm {

	AES256_CBC(CMSAlgorithm.AES256_CBC, "AES 256"),
	AES192_CBC(CMSAlgorithm.AES192_CBC, "AES 192"),
	AES128_CBC(CMSAlgorithm.AES128_CBC, "AES 128"),
	DES_EDE3_CBC(CMSAlgorithm.DES_EDE3_CBC, "Triple DES");

	private final ASN1ObjectIdentifier oid;
	private final String name;

	private EncryptionAlgorithm(ASN1ObjectIdentifier oid, String name) {
		this.oid = oid;
		this.name = name;
	}

	public ASN1ObjectIdentifier getOid() {
		return oid;
	}

	@Override
	public String toString() {
		return name;
	}

}
