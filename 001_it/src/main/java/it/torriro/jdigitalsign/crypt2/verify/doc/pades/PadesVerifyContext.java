/*
 * Holds the state shared between PadesVerifierFactory and PadesVerifier: the document to check,
 * the Pades result object and the verification time.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.pades;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.Pades;

import java.util.Date;

public class PadesVerifyContext implements VerifyContext {
    private DocumentInfo document;
    private Pades result;
    private Date time;

    public PadesVerifyContext(DocumentInfo document) {
        this.document = document;
    }

    public DocumentInfo getDocument() {
        return this.document;
    }

    public void setDocument(DocumentInfo document) {
        this.document = document;
    }

    public Pades getResult() {
        // The result is created on first access, so the factory and the verifier, which both call
        // this getter, share one instance unless setResult replaces it.
        if (this.result == null)
            this.result = Verifier.of.createPades();
        return this.result;
    }

    public void setResult(Pades result) {
        this.result = result;
    }

    /**
     * This is null until set; PadesVerifier replaces a null value with the global current time
     * before verifying.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
