/*
 * Hands code that computes a signature itself a Signature object, already set up for signing with
 * the activation profile's private key, through getSignature. select takes the inherited lock and
 * prepares the Signature and its certificate. finish releases that lock, so each select must be
 * paired with one finish on the same thread. A nested select on a thread that already holds the
 * lock only adds a hold and keeps the Signature prepared earlier.
 */
package it.torriro.biosign.signature.local;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.biosign.activation.ActivationProfileData;
import it.torriro.biosign.signature.BioSignSignatureService;
import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signature service that signs with the activation profile's signing key.
 */
public class LocalBiosignSigner extends BioSignSignatureService implements CalculatingSignatureHandler {
    
    /**
     * Prepared by the outermost select and returned by getSignature until the next outermost
     * select replaces it.
     */
    private Signature signature;
    
    
    //
    // SignatureHandler implementation
    //

    @Override
    public void select(AlgorithmsHolder algorithms) throws LocalizedException {
        //
        // Prepare a signature with the activation profile's signing key.
        //
        lock.lock();
        
        // A hold count above 1 means this thread is already inside a select/finish pair, so the
        // existing Signature is kept; the extra hold still needs its own finish.
        if (lock.getHoldCount() > 1)
            return;
        
        // On any failure the hold taken above is released here, because the caller will not reach
        // finish; the error is rethrown wrapped in a LocalizedException.
        try {
            ActivationProfile profile = (ActivationProfile) this.sf.getService("biosign.ActivationProfile");
            ActivationProfileData data = profile.getData();
    
            String sigAlgName = BouncyCastleUtils.getSignatureAlgName(algorithms.getSignatureAlgorId());
            Signature sign;
            try {
                // The "BC" provider is requested by name, so that provider must be registered.
                sign = Signature.getInstance(sigAlgName, "BC");
            } catch (NoSuchAlgorithmException e) {
                throw new LocalizedException("error.invalidSigAlgorithm", sigAlgName);
            }
            sign.initSign((PrivateKey) data.getSigningKey());
            
            this.signature = sign;
            this.certificate = data.getSigningKeyCert();
        } catch (Throwable t) {
            lock.unlock();
            throw new LocalizedException(t);
        }
    }

    /**
     * Releases exactly one hold, matching one select call, including a nested one.
     */
    @Override
    public void finish() {
        lock.unlock();
    }


    //
    // CalculatingSignatureHandler implementation
    //

    @Override
    public Signature getSignature() {
        return this.signature;
    }


}
