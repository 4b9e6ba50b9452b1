/*
 * Turns raw certificates into ParsedCertificate rows for the GUI: each is run through the
 * certparse verifier, and each parsed result is paired with its source certificate. The two
 * filtering overloads first keep only the certificates that KeyCertificates.isCertificateAllowed
 * accepts for the given key usages. They collect those into a map keyed by certificate id and hand
 * it to the map-based overload, which does a single verifier pass. Because the map is keyed by id,
 * certificates sharing an id collapse to the last one put.
 */
package it.torriro.jdigitalsign.main2.cert;

import it.torriro.jdigitalsign.crypt2.signers.KeyCertificates;
import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertparseVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertparseVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Certificate;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CertStoreGuiUtils {
    /**
     * Runs the verifier on a one-element list and takes the first parsed certificate from the
     * result, so the parsed entry is paired with exactly the certificate passed in.
     */
    public static ParsedCertificate parseCertificate(ServiceFactory sf, CertificateEx certificate) throws LocalizedException {
        Verifier certParser = CertparseVerifierFactory.buildVerifier(sf, Collections.singletonList(certificate));
        // verify() has to run before the contexts are read; the parsed certificates are only in
        // the CertparseVerifyContext result afterwards.
        certParser.verify();
        CertparseVerifyContext context = certParser.getContexts().getContext(CertparseVerifyContext.class);
        return new ParsedCertificate(certificate, context.getResult().getCertificate().get(0));
    }

    public static List<ParsedCertificate> parseCertificates(ServiceFactory sf, Map<ObjectId, CertificateEx> certificates)
            throws LocalizedException {
        Verifier certParser = CertparseVerifierFactory.buildVerifier(sf, certificates.values());
        certParser.verify();
        CertparseVerifyContext context = certParser.getContexts().getContext(CertparseVerifyContext.class);
        List<ParsedCertificate> parsedCertificates = new ArrayList<ParsedCertificate>();
        // The list follows the verifier's result order, not the map's. Each certid is turned back
        // into an ObjectId to find its source certificate. A certid that matches no key gives a
        // ParsedCertificate whose certificate is null.
        for (Certificate parsedObj : context.getResult().getCertificate()) {
            CertificateEx cert = certificates.get(new ObjectId(parsedObj.getCertid()));
            parsedCertificates.add(new ParsedCertificate(cert, parsedObj));
        }
        return parsedCertificates;
    }

    public static List<ParsedCertificate> parseCertificates(ServiceFactory sf, StoreEx store, final KeyUsage[] allowedKeyUsages)
            throws LocalizedException {
        final Map<ObjectId, CertificateEx> allCertificates = new HashMap<ObjectId, CertificateEx>();
        // Walks every object of type cert in the store; the callback casts each value to
        // CertificateEx, so this iteration must deliver only certificates.
        store.iterateDatabase(ObjectTypes.cert, new BaseStoreEx.DbIterator() {
            @Override
            public void iterate(ObjectTypes type, Object value) {
                CertificateEx cert = (CertificateEx) value;
                if (KeyCertificates.isCertificateAllowed(cert, allowedKeyUsages)) {
                    allCertificates.put(cert.getId(), cert);
                }
            }
        }, new CertStoreCookies());
        return parseCertificates(sf, allCertificates);
    }

    public static List<ParsedCertificate> parseCertificates(ServiceFactory sf, List<CertificateEx> certificates,
            KeyUsage[] allowedKeyUsages) throws LocalizedException {
        // Sized to the input list; a certificate whose id is already present replaces the earlier
        // one.
        Map<ObjectId, CertificateEx> allCertificates = new HashMap<ObjectId, CertificateEx>(certificates.size());
        for (CertificateEx certificate : certificates) {
            if (KeyCertificates.isCertificateAllowed(certificate, allowedKeyUsages)) {
                allCertificates.put(certificate.getId(), certificate);
            }
        }
        return parseCertificates(sf, allCertificates);
    }
}
