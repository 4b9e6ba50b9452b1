/*
 * Builds a DocVerifier by wrapping the document and optional content verifier in a
 * DocVerifyContext, then combining that with the service factory and the global options in a new
 * VerifyContexts.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public abstract class DocVerifierFactory {
    public static Verifier buildVerifier(ServiceFactory sf, DocumentInfo document, VerifyOptions options) throws LocalizedException {
        return buildVerifier(sf, document, options, null);
    }
    
    public static Verifier buildVerifier(ServiceFactory sf, DocumentInfo document, VerifyOptions options, Verifier contentVerifier) throws LocalizedException {
        // A null options argument falls back to a default VerifyOptions, so getGlobal is always
        // called on a real object.
        if (options == null) {
            options = new VerifyOptions();
        }
        
        return new DocVerifier(new VerifyContexts(sf,
                new DocVerifyContext(document, contentVerifier),
                options.getGlobal()));
    }
}
