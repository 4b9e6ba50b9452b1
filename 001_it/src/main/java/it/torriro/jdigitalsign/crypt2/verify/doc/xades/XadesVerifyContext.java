/*
 * Holds the state of one XAdES verification: the document being checked, the result, an optional
 * interceptor and a reference time. The verifier reads and sets these through the accessors.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.xades;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.crypt2.verify.doc.SignatureVerifierInterceptor;
import it.torriro.jdigitalsign.schema.verify.Xades;

import java.util.Date;

public class XadesVerifyContext implements VerifyContext {
	
	private DocumentInfo document;
	private Xades result;
	
	private SignatureVerifierInterceptor interceptor;
	
	private Date time;
	
	public XadesVerifyContext(DocumentInfo document) {
		this.document = document;
	}
	
	public DocumentInfo getDocument() {
		return document;
	}
	
	public void setDocument(DocumentInfo document) {
		this.document = document;
	}
	
	public Xades getResult() {
		// The result is created from Verifier.of on first access, so repeated calls return the
		// same object until setResult replaces it. After setResult(null), the next call creates a
		// fresh one.
		if(result==null) result = Verifier.of.createXades();
		return result;
	}
	
	public void setResult(Xades xades) {
		this.result = xades;
	}
		
	public SignatureVerifierInterceptor getInterceptor() {
		return interceptor;
	}
	
	public void setInterceptor(SignatureVerifierInterceptor interceptor) {
		this.interceptor = interceptor;
	}
	
	public Date getTime() {
		return time;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}
}
