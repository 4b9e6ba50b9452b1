/*
 * Carries the inputs and outputs of one time-stamp verification between the factory, the verifier
 * and its caller: the encoded token, the digest source, the result object and two times. The time
 * field is the moment verification is judged at; the verifier fills it with the global now when it
 * is unset. The timestamp field receives the token's generation time after parsing.
 */
package it.torriro.jdigitalsign.crypt2.verify.timestamp;

import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.Timestamp;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;

public class TimestampVerifyContext implements VerifyContext {

	private ASN1Encodable encodedDocument;
	private TimestampDigestProvider digestProvider;
	private Timestamp result;
	
	private Date time;
	private Date timestamp;
	
	public TimestampVerifyContext(ASN1Encodable encodedDocument, TimestampDigestProvider digestProvider) {
		this.encodedDocument = encodedDocument;
		this.digestProvider = digestProvider;
	}

	public ASN1Encodable getEncodedDocument() {
		return encodedDocument;
	}
	
	public void setEncodedDocument(ASN1Encodable encodedDocument) {
		this.encodedDocument = encodedDocument;
	}

	public TimestampDigestProvider getDigestProvider() {
		return digestProvider;
	}
	
	public void setDigestProvider(TimestampDigestProvider digestProvider) {
		this.digestProvider = digestProvider;
	}

	public Timestamp getResult() {
		// The result is created lazily, so repeated calls and the verifier share one result object
		// unless setResult has replaced it.
		if (result == null)
			result = Verifier.of.createTimestamp();
		return result;
	}
	
	public void setResult(Timestamp result) {
		this.result = result;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
}
