/*
 * Returns the stored CRLs that apply to a certificate, and downloads fresh ones when the stored
 * set does not cover every revocation reason or holds CRLs to discard. checkUpdateCrl(query) takes
 * an Updater for the certificate's issuer from a reference-counted map, so queries for the same
 * issuer share one instance. It calls waitForUpdate on it before reading CRLs and releases it in a
 * finally block. Each pass groups the CRLs into CrlInfos and ORs the reason flags of the unexpired
 * groups. When coverage is incomplete or CRLs must go, it hands the delete list and an optional
 * DownloadWorker to Updater.doUpdate; a false result starts another pass over the re-read CRLs.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.crlupd;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.CrlInfo;
import it.torriro.jdigitalsign.crypt2.store.CrlInfos;
import it.torriro.jdigitalsign.crypt2.store.CrlUtils;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrlUpdaterHandlerImpl implements CrlUpdateHandler {
    private static final Logger logger = LoggerFactory.getLogger(CrlUpdaterHandlerImpl.class);

    private final ServiceFactory sf;
    private final boolean downloadDeltas;
	/**
	 * Guarded by its own monitor; an entry lives while at least one checkUpdateCrl call holds a
	 * reference to it.
	 */
	private final Map<X500Principal, Updater> updaters = new HashMap<>();
	/**
	 * Passed unchanged to CrlInfo.checkForceRefresh on every pass; -1 is the value until
	 * setForceCrlRefreshHours is called.
	 */
	private int forceCrlRefreshHours = -1;

	
	public CrlUpdaterHandlerImpl(ServiceFactory sf, boolean downloadDeltas) {
		this.sf = sf;
		this.downloadDeltas = downloadDeltas;
	}
    
    /**
     * The reference is taken inside the lock, so releaseUpdater cannot remove the entry between
     * lookup and use. waitForUpdate runs outside the lock, so one issuer waiting does not block
     * the other issuers.
     */
    private Updater getUpdater(X500Principal issuer) {
        Updater updater;
        synchronized(updaters) {
            updater = updaters.get(issuer);
            if (updater == null) {
                updater = new Updater();
                updaters.put(issuer, updater);
            }
            updater.addRef();
        }
        updater.waitForUpdate();
        return updater;
    }
    
    /**
     * Drops the map entry only when the last holder releases it. The next caller then gets a fresh
     * Updater.
     */
    private void releaseUpdater(X500Principal issuer) {
        synchronized(updaters) {
            Updater updater = updaters.get(issuer);
            if (updater != null && updater.release() == 0) {
                updaters.remove(issuer);
            }
        }
    }
    
    /**
     * Filters the query's collection in place through its iterator, so the removals also change
     * the collection the query returned. CRLs with a null URL are always kept.
     */
    private static Collection<CrlEx> getCrls(CrlQueryInstance query) {
        CertificateEx cert = query.getCert();
        Collection<CrlEx> crls = query.getCrls();
        CrlInfos distibutionPoints = CrlUtils.getAllDistributionPoints(cert);

        Iterator<CrlEx> it = crls.iterator();
        while(it.hasNext()) {
            CrlEx crl = it.next();
            String crlDp = crl.getUrl();
            if (crlDp != null && distibutionPoints.getDpUri().contains(crlDp) == false && distibutionPoints.getDeltaDpUri().contains(crlDp) == false) {
                // Drop CRLs fetched from a URL that is not one of the certificate's (delta) distribution points
                it.remove();
            }
        }

        return crls;
    }
    
    @Override
    public Collection<CrlEx> checkUpdateCrl(CrlQueryInstance query) throws LocalizedException {
        CertificateEx cert = query.getCert();
        X500Principal issuer = cert.getIssuerX500Principal();
        logger.debug("Fetching CRL for issuer: {}", issuer);

        Updater updater = getUpdater(issuer);
        CrlUpdaterCookie cookie = null;
        // With no cookie holder the cookie stays null, and DownloadWorker then retries URIs that
        // failed earlier.
        if (query.getCookies() != null) {
            cookie = (CrlUpdaterCookie) query.getCookies().getCookie(CrlUpdaterCookie.COOKIE_NAME);
            if (cookie == null) {
                cookie = new CrlUpdaterCookie();
                query.getCookies().setCookie(CrlUpdaterCookie.COOKIE_NAME, cookie);
            }
        }
        
        try {
            boolean shouldRetry = true;
            // The CRLs are read after the Updater is acquired, so they include whatever a
            // concurrent update for the same issuer has just stored.
            Collection<CrlEx> crls = getCrls(query);
            while (shouldRetry) {
                List<CrlEx> toDelete = new ArrayList<>();
                List<CrlInfos> crlInfos = new ArrayList<>();
                checkUpdateCrl(crls, toDelete, crlInfos, query.getValidDate(), forceCrlRefreshHours);
                
                // See if all CRLs are uptodate
                int checkedReasons = 0;
                for (CrlInfos info : crlInfos) {
                    if (info.isExpired() == false) {
                        checkedReasons |= info.getReasonFlags();
                    }
                }
                
                if (shouldRetry == false) {
                    logger.debug("All CRLs uptodate, exiting");
                    break;
                }
                
                // Cleared before the checks below, so the loop ends on the continue unless
                // doUpdate later returns false.
                shouldRetry = false;

                // Full coverage and nothing to delete means the stored CRLs are returned as they
                // are.
                if (checkedReasons == CrlUtils.ALL_REASON_FLAGS && toDelete.size() == 0) {
                    continue;
                    // Download is not needed
                }
                
                DownloadWorker downloader = null;
                if (checkedReasons != CrlUtils.ALL_REASON_FLAGS) {
                    logger.debug("Fetching fresh CRLs");
                    // Asks only for distribution points of the uncovered reasons. For example, if
                    // ALL_REASON_FLAGS were 0b0111 and checkedReasons 0b0011, the mask would be
                    // 0b0100. No downloader is built when coverage is full, so doUpdate then only
                    // deletes.
                    CrlUtils.fillDistributionPointsForReasons(cert, crlInfos, ~checkedReasons & CrlUtils.ALL_REASON_FLAGS);
                    downloader = new DownloadWorker(sf, query, crlInfos, downloadDeltas, query.getValidDate(), cookie);
                }
                
                // The collection is read again after the update, so the next pass sees the CRLs
                // that were added and removed.
                shouldRetry = !updater.doUpdate(query, toDelete, downloader);
                crls = getCrls(query);
            }
            
            return crls;
        } catch (Throwable t) {
            logger.debug("Failed to fetch CRLs", t);
            // Localized and runtime exceptions keep their type. Checked throwables and Errors are
            // wrapped through makeUnexpectedException.
            if (t instanceof LocalizedException) {
                throw (LocalizedException) t;
            } else if(t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else {
                throw UnexpectedException.makeUnexpectedException(t);
            }
        } finally {
            // Must pair with the getUpdater call above, even on failure. Otherwise the reference
            // count never reaches zero and the entry stays in the map.
            releaseUpdater(cert.getIssuerX500Principal());
        }
    }

    /**
     * Sorts each CRL into toDelete or into a CrlInfos group. A CRL joins the first group whose
     * checkCounterCrl or checkDuplicateCrl accepts it. The CRL that setCrl displaces goes to
     * toDelete; a CRL no group accepts starts a new group.
     */
    private void checkUpdateCrl(
            Collection<CrlEx> crls, 
            List<CrlEx> toDelete, 
            List<CrlInfos> crlInfos, 
            Date validDate, 
            int forceCrlRefreshHours) {
        Iterator<CrlEx> it = crls.iterator();
        while(it.hasNext()) {
            CrlEx crl = it.next();
            CrlInfo crlInfo = new CrlInfo(crl, validDate);
            // A CRL that is not valid for validDate is only queued for deletion and never counts
            // toward reason coverage.
            if (!crlInfo.isValid()) {
                toDelete.add(crl);
                continue;
            }
            
            // A CRL that CrlInfo.checkForceRefresh flags for validDate and the configured hours is
            // also deleted, so its reasons show as uncovered and get downloaded again.
            if (crlInfo.checkForceRefresh(validDate, forceCrlRefreshHours)) {
                toDelete.add(crl);
                continue;
            }
            
            boolean crlAdded = false;
            for(CrlInfos existingInfo : crlInfos) {
                if (existingInfo.checkCounterCrl(crlInfo) || existingInfo.checkDuplicateCrl(crlInfo)) {
                    CrlInfo toDeleteCrl = existingInfo.setCrl(crlInfo);
                    if (toDeleteCrl != null) {
                        toDelete.add(toDeleteCrl.getCrl());
                    }
                    crlAdded = true;
                    break;
                }
            }
            
            if (!crlAdded) {
                CrlInfos newInfo = new CrlInfos();
                newInfo.setCrl(crlInfo);
                crlInfos.add(newInfo);
            }
        }
    }

	@Override
	public void setForceCrlRefreshHours(int forceCrlRefreshHours) {
		this.forceCrlRefreshHours = forceCrlRefreshHours;
	}
}
