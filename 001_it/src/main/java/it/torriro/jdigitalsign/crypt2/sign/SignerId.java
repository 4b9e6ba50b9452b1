package it.torriro.jdigitalsign.crypt2.sign;

import it.torriro.jdigitalsign.crypt2.Id;

import org.bouncycastle.cms.SignerInformation;

/**
 * Identifies a signature among the others of a CMS block.
 */
public abstract class SignerId {

	/**
	 * The id depends on the signature value only, so it stays the same when unsigned attributes
	 * (countersignatures, signature timestamps) are added to the signer.
	 */
	public static String calcSignerId(SignerInformation signerinfo) {
		return Id.calcId(signerinfo.getSignature());
	}

}
