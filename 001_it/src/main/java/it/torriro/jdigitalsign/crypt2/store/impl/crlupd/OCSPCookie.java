/*
 * Extends the CRL download-error cookie with a cache of OCSP results keyed by certificate ID. Each
 * entry holds either a single response or the localized exception that the lookup produced.
 * Callers sharing the cookie can then reuse a result, success or failure, without asking the
 * responder again.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.crlupd;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.SingleResp;

public class OCSPCookie extends CrlUpdaterCookie {
    public static final String COOKIE_NAME = "OCSPCookie";
    
    /**
     * Exactly one of the two fields is set, depending on which constructor built the entry.
     */
    public static class CachedResponse {
        private final LocalizedException exception;
        private final SingleResp response;
        public CachedResponse(SingleResp response) {
            exception = null;
            this.response = response;
        }
        public CachedResponse(LocalizedException exception) {
            this.exception = exception;
            this.response = null;
        }
        public LocalizedException getException() {
            return exception;
        }
        public SingleResp getResponse() {
            return response;
        }
    }
    
    /**
     * Storing either kind of result for the same CertificateID replaces the earlier entry.
     * getCachedResponse returns null for an ID never stored.
     */
    private final Map<CertificateID, CachedResponse> responseCache = new HashMap<>();
    
    public void storeValidResponse(CertificateID certId, SingleResp response) {
        responseCache.put(certId, new CachedResponse(response));
    }
    
    public void storeInvalidResponse(CertificateID certId, LocalizedException exception) {
        responseCache.put(certId, new CachedResponse(exception));
    }
    
    public CachedResponse getCachedResponse(CertificateID certId) {
        return responseCache.get(certId);
    }

}
