package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.Certref;

/**
 * container specific to single certificate verifier 
 *
 */
public class CertVerifyDataContext implements VerifyContext {

	private CertVerifyCondition condition;
	private CertificateEx certificate;
	private Certref result;
	private CertVerifyDataContext issuer;
	/**
	 * -1 marks the top certificate. Otherwise it holds the child's path, for use when processing
	 * the issuer.
	 */
	private int pathlen = -1;
	private boolean isTopLevel = true;
	
	/**
	 * get the current condition for verification
	 * @return will return a blank condition if it has not been set
	 */
	public CertVerifyCondition getCondition() {
		// Lazily creates a blank condition, so this never returns null, even after
		// setCondition(null).
		if (condition == null)
			condition = new CertVerifyCondition();
		return condition;
	}

	/**
	 * modify the current condition for verification
	 * @param condition the value to set
	 */
	public void setCondition(CertVerifyCondition condition) {
		this.condition = condition;
	}

	/**
	 * @return the target certificate for verification
	 */
	public CertificateEx getCertificate() {
		return certificate;
	}

	/**
	 * modify the target certificate for verification
	 * @param certificate the value to set
	 */
	public void setCertificate(CertificateEx certificate) {
		this.certificate = certificate;
	}

	/**
	 * get the target result for verification
	 * @return will return a new blank result if it has not been set
	 */
	public Certref getResult() {
		// Same lazy pattern: a blank Certref is created on first access and then kept, so later
		// calls return that same object.
		if (result == null)
			result = Verifier.of.createCertref();
		return result;
	}

	/**
	 * modify the current result for verification
	 * @param result the value to set
	 */
	public void setResult(Certref result) {
		this.result = result;
	}

	/**
	 * @return the current parent container (issuer)
	 */
	public CertVerifyDataContext getIssuer() {
		return issuer;
	}

	/**
	 * modify the current parent container (issuer)
	 * @param issuer the value to set
	 */
	public void setIssuer(CertVerifyDataContext issuer) {
		this.issuer = issuer;
	}

	/**
	 * get the current level path of certificate chain, relative to
	 * the top verified certificate<br>
	 * value is returned as an helper for children processing.
	 * @return the current path; for top object, returns -1
	 */
	public int getPathlen() {
		return pathlen;
	}

	/**
	 * modify the current level path - this should be the child's path
	 * @param pathlen the value to set
	 */
	public void setPathlen(int pathlen) {
		this.pathlen = pathlen;
	}

	/**
	 * @return <code>true</code> for top-level certificate verification
	 */
	public boolean isTopLevel() {
		return isTopLevel;
	}
	
	/**
	 * modify top level value
	 * @param isTopLevel the value to set
	 */
	public void setTopLevel(boolean isTopLevel) {
		this.isTopLevel = isTopLevel;
	}
	
}
