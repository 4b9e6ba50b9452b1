/*
 * Carries the state of one CMS verification: the document, check time, Cades result record, an
 * interceptor, parse flags and the validator targets for the signature and its certificate. The
 * result record is created on first request, so the factory and the verifier that both call
 * getResult share one object.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.crypt2.verify.doc.SignatureVerifierInterceptor;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.schema.verify.Cades;

import java.util.Date;

public class CmsVerifyContext implements VerifyContext
{

	/**
	 * Bit within flags; read through isBasicPkcs7.
	 */
	public final static int FLAG_IS_BASIC_PKCS7 = 0x00000001;
	
	private DocumentInfo document;
	private Cades result;
	private SignatureVerifierInterceptor interceptor;
	/**
	 * Left null until options or prepareVerify supply a value.
	 */
	private Date time;
	
	// parsing result
	private int flags;
	
	/**
	 * Default targets; the setters can replace them per context.
	 */
	private ValidatorTarget signatureTarget = ValidatorTarget.VerifyCmsDocumentSignature;
	private ValidatorTarget signatureCertTarget = ValidatorTarget.VerifyCmsDocumentSignatureCertificate;
	
	public CmsVerifyContext(DocumentInfo document)
	{
		this.document = document;
	}
	public DocumentInfo getDocument()
	{
		return document;
	}
	public void setDocument(DocumentInfo document)
	{
		this.document = document;
	}
	public Cades getResult()
	{
		if(result == null)result = Verifier.of.createCades();
		return result;
	}
	public void setResult(Cades result)
	{
		this.result = result;
	}
	public SignatureVerifierInterceptor getInterceptor()
	{
		return interceptor;
	}
	public void setInterceptor(SignatureVerifierInterceptor interceptor)
	{
		this.interceptor = interceptor;
	}
	public Date getTime()
	{
		return time;
	}
	public void setTime(Date time)
	{
		this.time = time;
	}
	/**
	 * Sets or clears only the given bits and leaves the others unchanged. For example, with flags
	 * at 0, setFlags(FLAG_IS_BASIC_PKCS7, true) gives 1 and isBasicPkcs7 returns true; calling it
	 * again with false gives 0.
	 */
	public void setFlags(int flags, boolean set)
	{
		if(set)
			this.flags |= flags;
		else
			this.flags &= ~flags;
	}
	public boolean isBasicPkcs7()
	{
		return (this.flags & FLAG_IS_BASIC_PKCS7) != 0;
	}
	public ValidatorTarget getSignatureTarget()
	{
		return signatureTarget;
	}
	public void setSignatureTarget(ValidatorTarget signatureTarget)
	{
		this.signatureTarget = signatureTarget;
	}
	public ValidatorTarget getSignatureCertTarget()
	{
		return signatureCertTarget;
	}
	public void setSignatureCertTarget(ValidatorTarget signatureCertTarget)
	{
		this.signatureCertTarget = signatureCertTarget;
	}
}
