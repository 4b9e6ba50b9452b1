/*
 * A CertStore whose certificates come from a trusted list managed by an SPI. Every read (find,
 * iteration, lookup by id) first runs a check. After a successful check, the next one waits an
 * hour; it then asks the settings and the SPI whether to reopen the saved list or download a new
 * one, refills the store and notifies the listener. A failed check is reported to the SPI and
 * stored in the caller's cookies so that reads sharing them stop retrying, while the read itself
 * goes on with the current contents.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpi;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDescriptor;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadableTrustedCertStore extends CertStore implements DownloadableStore {
	private static final Logger logger = LoggerFactory.getLogger(DownloadableTrustedCertStore.class);
	private static final String PROP_PREFIX = "securityOptions.";
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	private static final long CHECK_INTERVAL = 60 * 60 * 1000;
	private final ServiceFactory sf;
	/**
	 * Long.MIN_VALUE makes lastSuccessfulCheck + CHECK_INTERVAL a large negative number, below any
	 * current time, so the first read always checks.
	 */
	private long lastSuccessfulCheck = Long.MIN_VALUE;
	/**
	 * The SPI's last-update date as read before the most recent successful load; it is passed back
	 * to needToDownload.
	 */
	private Date lastDownload;
	private final DownloadableTrustedCertStoreSpi spi;
	private TrustedStoreDescriptor storeDescriptor;
	private final Listener listener;

	public interface Listener {
		void onLoad(DownloadableTrustedCertStore store);
	}
	public DownloadableTrustedCertStore(ServiceFactory sf, DownloadableTrustedCertStoreSpi spi, CertStoreType type, Listener listener) {
		super(type);
		this.sf = sf;
		this.spi = spi;
		this.listener = listener;
	}

	public String getDescription() {
		return spi.getDescription();
	}
	
	@Override
	protected <T> void internalFind(Collection<T> collection, Object selector, CertStoreCookies cookies, PostMatcher matcher) throws LocalizedException {
		beforeGetCertificates(cookies);
		super.internalFind(collection, selector, cookies, matcher);
	}
	
	@Override
	public void iterateDatabase(ObjectTypes type, BaseStoreEx.DbIterator iterator, CertStoreCookies cookies) throws LocalizedException {
		beforeGetCertificates(cookies);
		super.iterateDatabase(type, iterator, cookies);
	}

	@Override
	public CertificateEx getCert(ObjectId id, CertStoreCookies cookies) throws LocalizedException {
		beforeGetCertificates(cookies);
		return super.getCert(id, cookies);
	}

	/**
	 * Synchronized so that concurrent reads run one check at a time. Failures are not thrown: they
	 * are reported and remembered, and the read goes on. Without cookies, every call may retry,
	 * limited only by the hourly window.
	 */
	private synchronized void beforeGetCertificates(CertStoreCookies cookies) throws LocalizedException {
		DownloadableTrustedCertStoreCookie cookie = null;
		Boolean noRefresh = null;
		if (cookies != null) {
			cookie = (DownloadableTrustedCertStoreCookie) cookies.getCookie(DownloadableTrustedCertStoreCookie.COOKIE_NAME);
			if (cookie == null) {
				cookie = new DownloadableTrustedCertStoreCookie();
				cookies.setCookie(DownloadableTrustedCertStoreCookie.COOKIE_NAME, cookie);
			}
			noRefresh = (Boolean) cookies.getCookie("NoRefreshCookie");
		}
		// A failure already stored in these cookies stops further attempts for every later read
		// that shares them.
		if (cookie != null && cookie.getDownloadException() != null)
			return;
		if (noRefresh != null && noRefresh == true)
			return;
		LocalizedException downloadException = null;
		try {
			this.checkLoadStore(false);
		} catch (LocalizedException e) {
			downloadException = e;
		} catch (Exception e) {
			// Any other exception is wrapped so that the SPI and the cookie always receive a
			// LocalizedException.
			downloadException = new LocalizedException("error.internal", e, e.getLocalizedMessage());
		}
		if (downloadException != null) {
			spi.reportDownloadException(downloadException);
			if (cookie != null)
				cookie.setDownloadException(downloadException);
		}
	}
	
	public void resetDownloadedState() {
		lastSuccessfulCheck = Long.MIN_VALUE; 
	}

	public void checkLoadStoreWithGui(CertStoreCookies cookies) throws LocalizedException {
		beforeGetCertificates(cookies);
	}

	public void checkLoadStore(boolean forceUpdate) throws LocalizedException {
		long now = System.currentTimeMillis();
		// Example: after a success at time t, a call at t plus 30 minutes returns at once, while a
		// call at t plus 61 minutes checks again.
		if (!forceUpdate && lastSuccessfulCheck + CHECK_INTERVAL > now)
			return;
		logger.debug("Check load TSL store");
		try {
			spi.beginLoad();
			boolean success = false;
			try {
				checkLoadStore(now, forceUpdate);
				success = true;
			} finally {
				// finishLoad runs after beginLoad whether the load succeeded or threw, and tells
				// the SPI which.
				spi.finishLoad(success);
			}
		} catch (Throwable t) {
			if (t instanceof LocalizedException)
				throw (LocalizedException)t; 
			throw new LocalizedException(t);
		}
	}

	private void checkLoadStore(long now, boolean forceUpdate) throws Exception {
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		boolean needDownload = false;
		Date lastUpdate = spi.getLastUpdate();
		if (forceUpdate || lastUpdate == null)
			needDownload = true;
		else {
			boolean checkNewCnipa = Boolean.parseBoolean(settings.getProperty2(PROP_PREFIX,  "checkNewCnipa")); 
			String checkIntervalStr = settings.getProperty2(PROP_PREFIX, "checkNewCnipaInterval"); 
			int checkInterval = 0;
			// A day count is read only when the checkNewCnipa setting is true. A non-numeric count
			// throws NumberFormatException, which the public checkLoadStore wraps.
			if (checkNewCnipa && checkIntervalStr != null && !"".equals(checkIntervalStr))
				checkInterval = Integer.parseInt(checkIntervalStr);
			if (checkInterval > 0) {
				long lastMod = lastUpdate.getTime();
				// The long cast makes the product long, so large day counts do not overflow int.
				// With 7 days and a last update 8 days ago, more than 604,800,000 ms have passed
				// and a download is forced.
				if (lastMod + (checkInterval * (long)(24 * 60 * 60 * 1000)) < now) {
					needDownload = true;
				}
			}
		}
		// If neither this method nor the SPI asks for a refresh, nothing is loaded and
		// lastSuccessfulCheck stays as it was, so the next read checks again.
		if (needDownload || spi.needToDownload(lastUpdate, lastDownload)) {
			// When only the SPI asks for a refresh, the saved list is reopened first; a failure
			// there falls through to a full download.
			if (!needDownload) {
				logger.debug("TSL store is up to date");
				try {
					storeDescriptor = spi.load(now);
					reloadStore();
					lastDownload = lastUpdate;
					lastSuccessfulCheck = now;
					return;
				} catch (LocalizedException e) {
					logger.warn("failed to open current store", e);
				}
			}
			logger.debug("Downloading new TSL store");
			storeDescriptor = spi.download(now);
			reloadStore();
			lastDownload = lastUpdate;
			lastSuccessfulCheck = now;
			logger.debug("TSL store updated successfully");
		}
	}

	/**
	 * Requires storeDescriptor to be set first. The store is emptied, then each released
	 * certificate is added unless its id is already present, so the first of any duplicates is
	 * kept. A certificate that fails to add is logged and skipped, and the listener runs once the
	 * rest are loaded.
	 */
	private void reloadStore() throws LocalizedException {
		clear();
		List<CertificateEx> list = storeDescriptor.releaseCertificates();
		for (CertificateEx cert : list) {
			try {
				ObjectId id = cert.getId();
				if (!exists(ObjectTypes.cert, id))
					add(ObjectTypes.cert, cert);
			} catch (LocalizedException e) {
				logger.warn("error adding trusted certificate", e);
			}
		}
		if (listener != null)
			listener.onLoad(this);
	}

	public DownloadableTrustedCertStoreSpi getSpi() {
		return spi;
	}

	public TrustedStoreDescriptor getStoreDescriptor() {
		return storeDescriptor;
	}
}
