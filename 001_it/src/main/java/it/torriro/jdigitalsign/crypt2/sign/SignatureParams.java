package it.torriro.jdigitalsign.crypt2.sign;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.schema.timestamp.Server;

import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Parameters common to every kind of signature.
 */
public abstract class SignatureParams {

	private final DocumentHolder document;
	private AlgorithmsHolder algorithms = new AlgorithmsHolder(PKCSObjectIdentifiers.sha256WithRSAEncryption, false);
	private SignatureHandler signatureHandler;
	private SignatureWatcher signatureWatcher;
	private Date signingTime;
	private Server timestampAccount;

	protected SignatureParams(DocumentHolder document) {
		this.document = document;
	}

	/**
	 * @return the document which gets the signature
	 */
	public DocumentHolder getDocument() {
		return document;
	}

	public AlgorithmsHolder getAlgorithms() {
		return algorithms;
	}

	public void setSignatureAlgor(ASN1ObjectIdentifier signatureAlgor) {
		setSignatureAlgor(signatureAlgor, false);
	}

	public void setSignatureAlgor(ASN1ObjectIdentifier signatureAlgor, boolean hashAlgorNullParams) {
		this.algorithms = new AlgorithmsHolder(signatureAlgor, hashAlgorNullParams);
	}

	public SignatureHandler getSignatureHandler() {
		return signatureHandler;
	}

	public void setSignatureHandler(SignatureHandler signatureHandler) {
		this.signatureHandler = signatureHandler;
	}

	public SignatureWatcher getSignatureWatcher() {
		return signatureWatcher;
	}

	public void setSignatureWatcher(SignatureWatcher signatureWatcher) {
		this.signatureWatcher = signatureWatcher;
	}

	/**
	 * @return the claimed signing time, null for none
	 */
	public Date getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}

	/**
	 * @return the TSA account for a signature timestamp, null for none
	 */
	public Server getTimestampAccount() {
		return timestampAccount;
	}

	public void setTimestampAccount(Server timestampAccount) {
		this.timestampAccount = timestampAccount;
	}

}
