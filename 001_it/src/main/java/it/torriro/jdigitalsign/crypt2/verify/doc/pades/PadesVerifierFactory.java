/*
 * Builds the verifier chain for a PDF: a PadesVerifier is created first and passed to
 * DocVerifierFactory, and the outer document verifier that comes back is returned. The Pades
 * result in the context is attached to the document result, so anything PadesVerifier later writes
 * into it appears in the document's output.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.pades;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifyContext;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public abstract class PadesVerifierFactory {
    public static Verifier buildVerifier(ServiceFactory sf, DocumentInfo document, VerifyOptions options) throws LocalizedException {
        if (options == null)
            options = new VerifyOptions();
        Verifier verifier = new PadesVerifier(new VerifyContexts(sf, new PadesVerifyContext(document),
            options.getGlobal()));
        Verifier documentVerifier = DocVerifierFactory.buildVerifier(sf, document, options, verifier);
        DocVerifyContext doc = documentVerifier.getContexts().getContext(DocVerifyContext.class);
        PadesVerifyContext pades = verifier.getContexts().getContext(PadesVerifyContext.class);
        // The time from the options, which may be null, is copied into the context. If it is null,
        // PadesVerifier.prepareVerify later falls back to the global current time.
        if (options != null)
            pades.setTime(options.getTime());
        // getResult creates the Pades object here, and PadesVerifier reads the same instance from
        // the context in prepareVerify.
        doc.getResult().setPades(pades.getResult());
        return documentVerifier;
    }
}
