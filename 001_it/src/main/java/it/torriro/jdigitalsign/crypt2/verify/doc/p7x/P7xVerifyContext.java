/*
 * Holds the state of one P7X verification: the document, the time to verify at, and a lazily
 * created P7X result. The factory sets the time and links the result into the document result.
 * P7xVerifier defaults the time to the global current time and reads the document and the result.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.p7x;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.P7X;

import java.util.Date;

public class P7xVerifyContext implements VerifyContext {
	
	private DocumentInfo document;
	private P7X result;
	/**
	 * Null means no time was given; P7xVerifier then substitutes the global current time.
	 */
	private Date time;
	
	public P7xVerifyContext(DocumentInfo document) {
		this.document = document;
	}
	
	public DocumentInfo getDocument() {
		return document;
	}
	
	public void setDocument(DocumentInfo document) {
		this.document = document;
	}
	
	/**
	 * Created on first access, and later calls return the same object until setResult replaces it,
	 * so references handed out earlier keep seeing updates.
	 */
	public P7X getResult() {
		if (result == null) {
			result = Verifier.of.createP7X();
		}
		return result;
	}

	public void setResult(P7X result) {
		this.result = result;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
