/*
 * Abstract base for a signing service that is both the signature handler and the handler service,
 * so getSignatureHandler returns the instance itself. It keeps the service factory passed to
 * setServiceFactory, plus a lock and a certificate for subclasses to use. Key selection is not
 * supported: setKeySelector discards its argument and getKeySelector returns null.
 */
package it.torriro.biosign.signature;

import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SigantureHandlerService;

import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * This class is an abstract class representing a PKI operation mode for a BioSignSignature
 */
public abstract class BioSignSignatureService implements SignatureHandler, 
        SigantureHandlerService{
    public static final String NAME = "BioSignSignatureService";
    protected ServiceFactory sf;
    protected final ReentrantLock lock = new ReentrantLock();
    /**
     * Never assigned here, so getCertificate returns null until a subclass sets it.
     */
    protected CertificateEx certificate;
    
    @Override
    public void setServiceFactory(ServiceFactory sf) {
        this.sf=sf;
    }

    @Override
    public void setKeySelector(KeySelector keySelector) {
        //do nothing
    }
    
    @Override
    public SignatureHandler getSignatureHandler() {
        return this;
    }
    
    @Override
    public KeySelector getKeySelector() {
        //do nothing
        return null;
    }
    
    @Override
    public CertificateEx getCertificate() {
        return certificate;
    }

}
