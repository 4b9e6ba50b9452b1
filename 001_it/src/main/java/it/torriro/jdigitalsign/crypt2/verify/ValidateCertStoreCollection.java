/*
 * Assembles the store collection used when validating certificates: one in-memory store holding
 * the given root certificates, with fixed trust rules built from true, plus the CRL stores
 * registered with the CertStoreManager service. The protected constructor reads those roots from
 * classpath resources relative to a class before delegating. All stores are added during
 * construction, and the service factory is not kept afterwards.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStore;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.impl.TrustedStoreCheckerFixed;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManager;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.List;

public class ValidateCertStoreCollection extends CertStoreCollection implements CertStoreManagerBase
{
    protected ValidateCertStoreCollection(ServiceFactory sf, Class<?> clazz, String[] rootCerts) throws IOException, GeneralSecurityException, LocalizedException {
        this(sf, loadCertificates(clazz, rootCerts));
    }
    public ValidateCertStoreCollection(ServiceFactory sf, List<CertificateEx> certificates) throws LocalizedException {
        // setup a store with our root certificates, used for implicitly trusted ca
        CertStore validateStore = new CertStore(CertStoreType.TYPE_UNKNOWN);
        validateStore.setTrustRules(new TrustedStoreCheckerFixed(true));
        for(CertificateEx rootCert : certificates) {
            validateStore.add(ObjectTypes.cert, rootCert);
        }
        // The factory must provide this service; a service of another type makes the cast throw
        // ClassCastException.
        CertStoreManager manager = (CertStoreManager)sf.getService(ServiceName.CertStoreManager);
        // and load crls
        final List<StoreEx> stores = manager.getStores(CertStoreType.TYPE_CRL);
        // Only CRL stores for which isTrusted(CertTrustLevel.ANY) is false are added; the root
        // store is added after them.
        for(StoreEx store : stores) {
            if(!store.isTrusted(CertTrustLevel.ANY)) {
                super.add(store);
            }
        }

        super.add(validateStore);
    }

    /**
     * Ignored, as the collection already has its stores from the constructor.
     */
    @Override
    public void setServiceFactory(ServiceFactory sf) {
        // nop
    }

    /**
     * Each name is resolved with Class.getResourceAsStream, read fully and parsed; the stream is
     * closed even when parsing fails, and the first failure aborts the whole list.
     */
    public static List<CertificateEx> loadCertificates(Class<?> clazz, String[] rootCerts) throws IOException, CertificateParsingException {
        List<CertificateEx> list = new ArrayList<CertificateEx>(rootCerts.length);
        for(String rootCertName : rootCerts) {
            final InputStream is = clazz.getResourceAsStream(rootCertName);
            try {
                final CertificateEx rootCert = new CertificateEx(StreamUtils.readStream(is, -1));
                list.add(rootCert);
            } finally {
                is.close();
            }
        }
        return list;
    }
}
