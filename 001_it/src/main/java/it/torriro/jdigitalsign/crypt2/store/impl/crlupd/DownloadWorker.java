/*
 * Downloads the CRLs missing from a list of CrlInfos groups and stores them through the query's
 * store. It records the CRLs they replace in toDelete. download() walks each group with
 * distribution points. It fetches a base CRL when none is present, and a delta CRL when deltas are
 * enabled. It re-fetches the base when the delta does not match it or when the base has expired.
 * Candidate URIs are sorted so non-LDAP schemes come before ldap and are tried in turn until one
 * yields a CRL. URIs that failed are remembered in the shared CrlUpdaterCookie and skipped on
 * later attempts.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.crlupd;

import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.CrlInfo;
import it.torriro.jdigitalsign.crypt2.store.CrlInfos;
import it.torriro.jdigitalsign.crypt2.store.CrlUtils;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.net.Downloader;
import it.torriro.jdigitalsign.net.DownloaderLdap;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadWorker {
    private static final Logger logger = LoggerFactory.getLogger(DownloadWorker.class);
    private final ServiceFactory sf;
    private final CrlUpdateHandler.CrlStoreInstance store;
    private final List<CrlInfos> crlInfos;
    /**
     * Filled by storeCrl with the CRLs that newer downloads displaced; read through getToDelete.
     */
    private final List<CrlEx> toDelete = new ArrayList<>();
    private final boolean downloadDeltas;
    private final Date validDate;
    private final CrlUpdaterCookie cookie;
    
    public DownloadWorker(ServiceFactory sf, CrlUpdateHandler.CrlStoreInstance store, List<CrlInfos> crlInfos, boolean downloadDeltas, Date validDate, CrlUpdaterCookie cookie) {
        this.sf = sf;
        this.store = store;
        this.crlInfos = crlInfos;
        this.downloadDeltas = downloadDeltas;
        this.validDate = validDate;
        this.cookie = cookie;
    }
    
    public void download() throws LocalizedException {
        for(CrlInfos crlInfo : crlInfos) {
            // Groups for which no distribution points were filled in are skipped.
            // CrlUtils.fillDistributionPointsForReasons only fills those covering uncovered
            // reasons.
            if (crlInfo.getDpUri() == null && crlInfo.getDeltaDpUri() == null) {
                continue; // Nothing to download
            }
            
            boolean refreshedBaseCrl = false;
            CrlInfo baseCrl = crlInfo.getBaseCrl();
            if (baseCrl == null) {
                baseCrl = downloadCrl(crlInfo, false);
                if (baseCrl != null) {
                    storeCrl(crlInfo, baseCrl);
                    refreshedBaseCrl = true;
                }
            }
                 
            // Without a base CRL, a delta cannot be checked against anything, so the group is left
            // as it is.
            if (baseCrl == null) {
                continue;
            }
            
            if (downloadDeltas) {
                // The delta URIs are taken from the base CRL, so they must be filled after a base
                // is known. A base downloaded just above counts.
                CrlUtils.fillDeltaDistributionPointsFromBaseCrl(crlInfo.getIssuer(), crlInfo);
                CrlInfo deltaCrl = downloadCrl(crlInfo, true);
                if (deltaCrl != null) {
                    // Only one fresh base is tried, and only when the current base was not already
                    // downloaded in this pass.
                    if (!refreshedBaseCrl && crlInfo.checkCounterCrl(deltaCrl) == false) {
                        // Delta does not support the base CRL, download a fresh one and see if it supports.
                        baseCrl = downloadCrl(crlInfo, false);
                        if (baseCrl != null) {
                            storeCrl(crlInfo, baseCrl);
                            refreshedBaseCrl = true;
                        }
                    }
                    
                    // The delta is stored only if it matches the base now held. A delta that still
                    // does not match is dropped.
                    if (crlInfo.checkCounterCrl(deltaCrl)) {
                        storeCrl(crlInfo, deltaCrl);
                    }
                }
            }
            
            // A base downloaded in this pass is not fetched again even if it is expired.
            if (!refreshedBaseCrl && crlInfo.isExpired()) {
                // CRL is expired, download it again to get the fresh one.
                baseCrl = downloadCrl(crlInfo, false);
                if (baseCrl != null) {
                    storeCrl(crlInfo, baseCrl);
                    refreshedBaseCrl = true;
                }
            }
        }
    }
    
    /**
     * Returns null for no URIs, no result or any failure. A delta that is invalid or expired for
     * validDate is thrown inside the try, caught and logged, so the caller just sees null.
     */
    private CrlInfo downloadCrl(CrlInfos crlInfos, boolean isDelta) throws LocalizedException {
        Set<String> dpUri = isDelta ? crlInfos.getDeltaDpUri() : crlInfos.getDpUri();
        if (dpUri.size() == 0) return null;
        try {
            CrlEx crl = download(dpUri, crlInfos.getReasonFlags(), isDelta);
            if (crl == null) return null;
            CrlInfo crlInfo = new CrlInfo(crl, validDate);
            if (!crlInfo.isValid()) {
                // Downloaded CRL is not valid
                throw new LocalizedException("error.downloadedCrlNotValid");
            }
            if (isDelta && crlInfo.isExpired()) {
                throw new LocalizedException("error.downloadedDeltaExpired");
            }
            return crlInfo;
        } catch (Exception e) {
            logger.warn("failed to update CRL from: " + dpUri, e);
            return null;
        }
    }

    /**
     * setCrl hands back the CRL it replaced. If it hands back the same object, the CRL is not
     * stored and nothing is queued for deletion.
     */
    private void storeCrl(CrlInfos crlInfos, CrlInfo crlInfo) throws LocalizedException {
        CrlInfo toDeleteInfo = crlInfos.setCrl(crlInfo);
        if (toDeleteInfo != crlInfo) {
            if (toDeleteInfo != null) {
                toDelete.add(toDeleteInfo.getCrl());
            }
            store.addCrl(crlInfo.getCrl());
        }
    }

    /**
     * Ordering by scheme only. Example: "http" against "ldap" gives -1 and "ldap" against "http"
     * gives 1, so ldap URIs sort last. Two URIs with the same scheme compare as 0, and a stable
     * Collections.sort keeps their set order.
     */
    private static class UriString implements Comparable<UriString> {
        public final String uriStr;
        public final URI uri;
        
        public UriString(String uriStr) throws URISyntaxException {
            this.uriStr = uriStr;
            this.uri = new URI(uriStr);
        }

        @Override
        public int compareTo(UriString o) {
            String scheme = uri.getScheme();
            if (scheme.equals(o.uri.getScheme())) {
                return 0;
            } else if (scheme.equals("ldap")) {
                return 1; // Prefer downloading it from https/http/file before download it from ldap
            }
            return -1;
        }
    }
    
    /**
     * URIs that fail to parse are logged and dropped. The first URI that returns a CRL ends the
     * search, and an empty or fully failing list gives null.
     */
    private CrlEx download(Set<String> uris, int reasonFlags, boolean isDelta) throws LocalizedException {
        List<UriString> sortedUris = new ArrayList<>(uris.size());
        for(String uriStr : uris) {
            try {
                sortedUris.add(new UriString(uriStr));
            } catch (URISyntaxException e) {
                logger.warn("failed to parse URI: " + uriStr, e);
            }
        }
        
        Collections.sort(sortedUris);
        CrlEx crl = null;
        for(UriString sortedUri : sortedUris) {
            // A URI that already failed under this cookie is not contacted again in the same
            // cookie's lifetime.
            if (cookie != null && cookie.isDownloadError(sortedUri.uriStr)) {
                continue;
            }
            try {
                GuiProvider gui = (GuiProvider) sf.getService(ServiceName.GuiProvider);
                DownloadProgressGui progress = gui.queryCrlUpdate(sortedUri.uriStr, isDelta);
                URI uri = sortedUri.uri;
                if (uri.getScheme().equals("ldap")) {
                    crl = downloadLdap(uri, progress);
                } else {
                    crl = downloadUri(uri, progress);
                }
            } catch (Exception e) {
                logger.warn("failed to update CRL from: " + sortedUri.uriStr, e);
                // Recording the failure makes later downloads sharing this cookie skip the URI,
                // including the other passes of checkUpdateCrl.
                if (cookie != null) {
                    cookie.storeDownloadError(sortedUri.uriStr, e);
                }
            }
            if (crl != null) {
                // The CRL is tagged with its source URL, the requested reason flags and the fetch
                // time. getCrls then matches stored CRLs against the certificate's distribution
                // points by this URL.
                crl.setUrl(sortedUri.uriStr);
                crl.setDpReasonFlags(reasonFlags);
                crl.setUpdateDate(System.currentTimeMillis());
                break;
            }
        }
        
        return crl;
    }

    /**
     * Collects CRLs from LDAP search results. Only the first attribute of each result is read, and
     * its byte array values are parsed as CRLs.
     */
    private static class CrlLdapListener implements DownloaderLdap.LdapSearchListener {
        private CrlEx crl;
        
        @Override
        public boolean processResult(SearchResult sr) throws Exception {
            NamingEnumeration<?> result = ((Attribute) sr.getAttributes().getAll().next()).getAll();
            while (result.hasMoreElements()) {
                Object o = result.next();
                if (o instanceof byte[]) {
                    CrlEx c = new CrlEx((byte[]) o);
                    // When several CRLs come back, the one with the latest thisUpdate wins. A
                    // later result with an older thisUpdate never replaces it.
                    if (crl == null || c.getThisUpdate().after(crl.getThisUpdate())) {
                        crl = c;
                    }
                }
            }
            return true;
        }
        
        public CrlEx getCrl() {
            return crl;
        }
    }

    private CrlEx downloadLdap(URI uri, DownloadProgressGui progress) throws LocalizedException {
        try {
            String uriString = uri.toString();
            InternetConnector connector = (InternetConnector) sf.getService(ServiceName.InternetConnector);
            DownloaderLdap downloader = new DownloaderLdap(progress, connector);
            CrlLdapListener listener = new CrlLdapListener();
            downloader.download(uriString, listener);
            // An LDAP search that yields no CRL is reported as its own localized error rather than
            // as null.
            if (listener.getCrl() == null) {
                throw new LocalizedException("error.ldapCrlNotFound");
            }
            return listener.getCrl();
        } catch (LocalizedException e) {
            throw e;
        } catch (Exception e) {
            throw new LocalizedException("error.getCrl", e, new Object[0]);
        }
    }

    private CrlEx downloadUri(URI uri, DownloadProgressGui progress) throws LocalizedException {
        try {
            String uriString = uri.toString();
            InternetConnector connector = (InternetConnector) sf.getService(ServiceName.InternetConnector);
            Downloader downloader = new Downloader(progress, connector);
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            
            downloader.download(connector.setupConnection(uriString), null, response);
            
            byte[] data = response.toByteArray();
            // PEM text begins with dashes, so a leading '-' selects PEM parsing. A single-byte
            // response goes straight to DER parsing.
            if (data.length > 1 && data[0] == '-') {
                // Looks like PEM; fall back to DER if it cannot be decoded
                try {
                    PemReader reader = new PemReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
                    try {
                        PemObject obj = reader.readPemObject();
                        if ("X509 CRL".equals(obj.getType())) {
                            return new CrlEx(obj.getContent());
                        }
                    } finally {
                        reader.close();
                    }
                } catch (Exception skipDecodeException) {}
            }

            return new CrlEx(data);
        } catch (LocalizedException e) {
            throw e;
        } catch (Exception e) {
            throw new LocalizedException("error.getCrl", e, new Object[0]);
        }
    }

    /**
     * Returns the live list, not a copy; it is filled only while download() runs.
     */
    public List<CrlEx> getToDelete() {
        return toDelete;
    }

}
