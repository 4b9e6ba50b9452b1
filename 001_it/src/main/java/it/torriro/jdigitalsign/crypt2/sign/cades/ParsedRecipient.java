package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.Id;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KEKRecipientInfo;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.OtherRecipientInfo;
import org.bouncycastle.asn1.cms.PasswordRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * One recipient of a CMS envelope: the recipient info read from the envelope, or a new recipient
 * given by its certificate.
 */
public class ParsedRecipient {

	/**
	 * The kind of recipient info.
	 */
	public enum Type {
		keyTrans, keyAgree, kek, password, other;

		/**
		 * @return the localization key of the description
		 */
		public String getDescription() {
			return "recipient.type." + name();
		}
	}

	private final ASN1Encodable recipInfo;
	private CertificateEx cert;

	/**
	 * @param recipInfo the choice inside a RecipientInfo (RecipientInfo.getInfo())
	 */
	public ParsedRecipient(ASN1Encodable recipInfo) {
		this.recipInfo = recipInfo;
	}

	/**
	 * A new key transport recipient.
	 */
	public ParsedRecipient(CertificateEx cert) {
		this.recipInfo = null;
		this.cert = cert;
	}

	/**
	 * @return the recipient certificate, null if unknown
	 */
	public CertificateEx getCert() {
		return cert;
	}

	public void setCert(CertificateEx cert) {
		this.cert = cert;
	}

	public String getId() {
		try {
			ASN1Encodable obj = recipInfo != null ? recipInfo : cert.getCertStructure();
			return Id.calcId(obj.toASN1Primitive().getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw UnexpectedException.makeUnexpectedException(e);
		}
	}

	public Type getType() {
		if (recipInfo == null || recipInfo instanceof KeyTransRecipientInfo) return Type.keyTrans;
		if (recipInfo instanceof KeyAgreeRecipientInfo) return Type.keyAgree;
		if (recipInfo instanceof KEKRecipientInfo) return Type.kek;
		if (recipInfo instanceof PasswordRecipientInfo) return Type.password;
		return Type.other;
	}

	/**
	 * @return the original recipient info, or for a new recipient a key transport one naming its
	 * certificate (with an empty key: it describes, the real envelope is made on saving)
	 */
	public RecipientInfo buildRecipInfo() {
		if (recipInfo == null) {
			IssuerAndSerialNumber ias = new IssuerAndSerialNumber(cert.getCertStructure());
			return new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(ias),
					new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(new byte[0])));
		}
		if (recipInfo instanceof KeyTransRecipientInfo) return new RecipientInfo((KeyTransRecipientInfo) recipInfo);
		if (recipInfo instanceof KeyAgreeRecipientInfo) return new RecipientInfo((KeyAgreeRecipientInfo) recipInfo);
		if (recipInfo instanceof KEKRecipientInfo) return new RecipientInfo((KEKRecipientInfo) recipInfo);
		if (recipInfo instanceof PasswordRecipientInfo) return new RecipientInfo((PasswordRecipientInfo) recipInfo);
		return new RecipientInfo((OtherRecipientInfo) recipInfo);
	}

}
