/*
 * Builds verifiers for CMS documents. buildVerifier wraps a CmsVerifier in the generic document
 * verifier and links the Cades record into the document result, so callers run the outer verifier
 * and read one combined result. buildSingleVerifier returns the bare CMS verifier, and
 * buildSignatureVerifier creates the per-signer verifier that CmsVerifier reuses.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifyContext;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public abstract class CmsVerifierFactory
{
	
	public static Verifier buildVerifier(ServiceFactory sf, DocumentInfo document, VerifyOptions options) throws LocalizedException
	{
		// A null argument means default options.
		if(options==null)options = new VerifyOptions();
		
		Verifier verifier = new CmsVerifier(new VerifyContexts(sf, new CmsVerifyContext(document), options.getGlobal()));
		Verifier documentVerifier = DocVerifierFactory.buildVerifier(sf, document, options, verifier);
		
		// make cross references and push up options
		DocVerifyContext doc = documentVerifier.getContexts().getContext(DocVerifyContext.class);
		CmsVerifyContext cms = verifier.getContexts().getContext(CmsVerifyContext.class);
		if(options != null)
		{
			// The option time may be null, in which case prepareVerify falls back to the global
			// "now".
			cms.setTime(options.getTime());
		}
		// getResult creates the Cades record here. CmsVerifier later fills that same object, so
		// the document result sees its contents.
		doc.getResult().setCades(cms.getResult());
		
		
		return documentVerifier;
	}
	public static Verifier buildSingleVerifier(ServiceFactory sf, DocumentInfo document, GlobalContext global) throws LocalizedException
	{
		return new CmsVerifier(new VerifyContexts(sf, new CmsVerifyContext(document), global));
	}
	
	public static Verifier buildSignatureVerifier(VerifyContexts cmsContexts, BaseStoreEx verifyStore, Verifier certificateVerifier, ContentDigestsHolder digests)
	{
		// The signer verifier copies only the service factory, the CMS context and the global
		// context from the parent, and then gets its own signature context, so per-signer state
		// stays separate from the parent's.
		Verifier verifier = new CmsSignatureVerifier(cmsContexts.copyOf(true, ServiceFactory.class, CmsVerifyContext.class, GlobalContext.class));
		verifier.getContexts().setContext(new CmsSignatureVerifyContext(verifyStore, certificateVerifier, digests));

		return verifier;
	}

}
