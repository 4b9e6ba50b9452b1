/*
 * Builds the verifier for a P7X document by creating a P7xVerifier with its own context and
 * passing it to DocVerifierFactory. The document-level verifier that the factory produces is what
 * gets returned. Before returning, the option's time is copied into the P7X context, and the P7X
 * result object is attached to the document result so that it fills in when verification runs.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.p7x;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifyContext;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public class P7xVerifierFactory {
	
	

	public static Verifier buildVerifier(ServiceFactory sf, DocumentInfo document, VerifyOptions options)
			throws LocalizedException {
		// Null options fall back to defaults, so options is non-null from here on.
		if (options == null) {
			options = new VerifyOptions();
		}
		Verifier verifier = new P7xVerifier(new VerifyContexts(sf, new P7xVerifyContext(document), options.getGlobal()));
		Verifier documentVerifier = DocVerifierFactory.buildVerifier(sf, document, options, verifier);
		DocVerifyContext doc = documentVerifier.getContexts().getContext(DocVerifyContext.class); 
		P7xVerifyContext p7x = verifier.getContexts().getContext(P7xVerifyContext.class);
		if (options != null) {
			// Overwrites any time already in the context; a null time here lets prepareVerify use
			// the global current time instead.
			p7x.setTime(options.getTime());
		}
		// Shares the context's lazily created P7X object, which P7xVerifier later fills in, so the
		// document result sees its contents.
		doc.getResult().setP7X(p7x.getResult());
		return documentVerifier;
	}

}
