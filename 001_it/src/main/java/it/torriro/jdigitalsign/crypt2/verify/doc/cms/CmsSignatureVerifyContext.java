/*
 * Holds the state for checking one CMS signer: the certificate store and certificate verifier used
 * on the signer's certificate, the content digests to compare against, the signer under check, the
 * check time and the result record. CmsVerifier keeps one instance for all signers and, before
 * each verify call, sets the signer and time and clears the result.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.Signature;

import java.util.Date;

import org.bouncycastle.cms.SignerInformation;

public class CmsSignatureVerifyContext implements VerifyContext
{

	
	private BaseStoreEx verifyStore;

	
	private Verifier certificateVerifier;
	/**
	 * Replaced before every run, so it always refers to the signer of the current pass.
	 */
	private SignerInformation signerinfo;
	private ContentDigestsHolder digests;

	
	/**
	 * Copied from the CMS-level time before each run, so every signer is judged at the same
	 * instant.
	 */
	private Date time;
	
	
	/**
	 * Built lazily by getResult, so setResult(null) makes the next read create a fresh empty
	 * record and each signer gets its own entry instead of overwriting the previous one.
	 */
	private Signature result;
	public CmsSignatureVerifyContext(BaseStoreEx verifyStore, Verifier certificateVerifier, ContentDigestsHolder digests)
	{
		super();
		this.verifyStore = verifyStore;
		this.certificateVerifier = certificateVerifier;
		this.digests = digests;
	}
	public BaseStoreEx getVerifyStore()
	{
		return verifyStore;
	}
	public void setVerifyStore(BaseStoreEx verifyStore)
	{
		this.verifyStore = verifyStore;
	}
	public Verifier getCertificateVerifier()
	{
		return certificateVerifier;
	}
	public void setCertificateVerifier(Verifier certificateVerifier)
	{
		this.certificateVerifier = certificateVerifier;
	}
	public SignerInformation getSignerinfo()
	{
		return signerinfo;
	}
	public void setSignerinfo(SignerInformation signerinfo)
	{
		this.signerinfo = signerinfo;
	}
	public ContentDigestsHolder getDigests()
	{
		return digests;
	}
	public void setDigests(ContentDigestsHolder digests)
	{
		this.digests = digests;
	}
	public Date getTime()
	{
		return time;
	}
	public void setTime(Date time)
	{
		this.time = time;
	}
	public Signature getResult()
	{
		if(result == null)result = Verifier.of.createSignature();
		return result;
	}
	public void setResult(Signature result)
	{
		this.result = result;
	}
	


}
