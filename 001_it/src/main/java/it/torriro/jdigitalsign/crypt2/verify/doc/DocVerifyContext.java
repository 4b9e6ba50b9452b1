/*
 * Holds per-run state shared by the factory, DocVerifier and VerifyUtils: the input document, the
 * result being filled and an optional nested verifier that runs after the document properties are
 * set.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.Document;

public class DocVerifyContext implements VerifyContext {
    private DocumentInfo document;
    private Document result;
    private Verifier contentVerifier;
    
    public DocVerifyContext(DocumentInfo document, Verifier contentVerifier) {
        this.document = document;
        this.contentVerifier = contentVerifier;
    }
    
    public DocumentInfo getDocument() {
        return document;
    }
    
    public void setDocument(DocumentInfo document) {
        this.document = document;
    }
    
    public Document getResult() {
        // The result is created lazily on first access and then reused, so DocVerifier and later
        // readers see the same instance; setting it to null makes the next call create a fresh
        // one.
        if (result == null) {
            result = Verifier.of.createDocument();
        }
        
        return result;
    }
    
    public void setResult(Document result) {
        this.result = result;
    }
    
    public Verifier getContentVerifier() {
        return contentVerifier;
    }
    
    public void setContentVerifier(Verifier contentVerifier) {
        this.contentVerifier = contentVerifier;
    }
}
