/*
 * Builds verifiers for XAdES documents. buildVerifier creates a XAdES verifier with its own
 * context and lets DocVerifierFactory wrap it into the document-level verifier that it returns. It
 * then copies the option time into the XAdES context and links the XAdES result into the document
 * result. buildSingleVerifier returns only the bare XAdES verifier, which shares the given global
 * context.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.xades;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifyContext;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public abstract class XadesVerifierFactory {
	
	public static Verifier buildVerifier(ServiceFactory sf, DocumentInfo document, VerifyOptions options) throws LocalizedException {
		// Missing options fall back to defaults, so the getters below can be called.
		if(options==null) options = new VerifyOptions();
		
		Verifier verifier = new XadesVerifier(new VerifyContexts(sf, new XadesVerifyContext(document), options.getGlobal()));
		Verifier v = DocVerifierFactory.buildVerifier(sf, document, options, verifier);

		// The document context comes from the wrapping verifier and the XAdES context from the
		// inner one, because each verifier holds its own contexts.
		DocVerifyContext doc = v.getContexts().getContext(DocVerifyContext.class);
		XadesVerifyContext xades = verifier.getContexts().getContext(XadesVerifyContext.class);
		
		if(options!=null) xades.setTime(options.getTime());
		
		// getResult creates the XAdES result lazily, so the document result holds the same object
		// that the XAdES verifier later fills.
		doc.getResult().setXades(xades.getResult());
	
		return v;
	}
	
	public static Verifier buildSingleVerifier(ServiceFactory sf, DocumentInfo document, GlobalContext global) throws LocalizedException {
		return new XadesVerifier(new VerifyContexts(sf, new XadesVerifyContext(document), global));
	}
}
