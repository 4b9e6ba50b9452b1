package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.schema.verify.Certref;
import it.torriro.jdigitalsign.utils.service.Service;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * the purpose of this class is to have a common place where to store all additional
 * (intermediate or trusted) "service" certificates used for verification (of a single
 * signature, or set of signature).
 * <p>This class will be exported as a service and shared by the single certificate verifiers (if any);
 * it also bundles a cache for already verified certificates.
 *
 */
public class CertificateCollector implements Service {
	
	/**
	 * Upper bound on cached verification results. When the limit is reached, the oldest entry is
	 * dropped first.
	 */
	private static final int CACHE_SIZE = 50;
	
	// container for cached certificate verification result
	private static class CertificateSource {
		/**
		 * The condition is held by reference. Changing it after caching changes the key's hash,
		 * and the entry can no longer be found.
		 */
		private final CertVerifyCondition condition;
		private final CertificateEx cert;

		public CertificateSource(CertVerifyCondition condition, CertificateEx cert) {
			this.condition = condition;
			this.cert = cert;
		}
		
		@Override
		public int hashCode() {
			// The key covers the condition, the certificate and its source type. The same
			// certificate verified under another condition or from another source is cached
			// separately.
			return condition.hashCode() ^ cert.hashCode()
				^ cert.getSource().getType().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof CertificateSource))
				return false;
			CertificateSource o = (CertificateSource) obj;
			return condition.equals(o.condition)
				&& cert.equals(o.cert)
				&& cert.getSource().equals(o.cert.getSource());
		}
		
		public static CertificateSource build(CertVerifyCondition condition, CertificateEx cert) {
			return new CertificateSource(condition, cert);
		}
	}
	
	private final Map<CertificateSource, Certref> verifiedCache = new HashMap<CertificateSource, Certref>(CACHE_SIZE);
	/**
	 * Keeps cache keys in insertion order. Lookups do not reorder it, so eviction is first-in
	 * first-out, not least-recently-used.
	 */
	private final LinkedList<CertificateSource> cacheList = new LinkedList<CertificateSource>();
	private final Map<ObjectId, CertificateEx> collectedCertificates = new HashMap<ObjectId, CertificateEx>();

	/**
	 * lookup for fresh certificate stored in cache 
	 * @param context local context
	 * @return found cached result
	 */
	public Certref getVerifiedCert(CertVerifyDataContext context) {
		return getVerifiedCert(context.getCondition(), context.getCertificate());
	}
	
	/**
	 * lookup for fresh certificate stored in cache 
	 * @param condition condition for verification
	 * @param certificate target certificate (trustworthy)
	 * @return found cached result
	 */
	public synchronized Certref getVerifiedCert(CertVerifyCondition condition, CertificateEx certificate) {
		return verifiedCache.get(CertificateSource.build(condition, certificate));
	}
	
	/**
	 * cache a result for future excecution
	 * @param context local context
	 */
	public void cacheVerifiedCert(CertVerifyDataContext context) {
		cacheVerifiedCert(context.getCondition(), context.getCertificate(), context.getResult());
	}
	
	/**
	 * cache a result for future excecution
	 * @param condition condition for verification
	 * @param certificate target certificate (trustworthy)
	 * @param result result to store
	 */
	public synchronized void cacheVerifiedCert(CertVerifyCondition condition, CertificateEx certificate, Certref result) {
		// Evicts before adding, so the list never holds more than CACHE_SIZE entries after the
		// add.
		while (cacheList.size() >= CACHE_SIZE) {
			verifiedCache.remove(cacheList.removeFirst());
		}
		CertificateSource source = CertificateSource.build(condition, certificate);
		cacheList.add(source);
		verifiedCache.put(source, result);
	}
		
	/**
	 * add a certificate from a trusted keystore
	 * @param cert the certificate to add
	 */
	public void addCollectedCertificate(CertificateEx cert) {
		// Keyed by certificate id. Adding a certificate whose id is already present replaces the
		// earlier one.
		collectedCertificates.put(cert.getId(), cert);
	}
	
	/**
	 * recover a certificate from a trusted keystore
	 * @param certId the id of the desired certificate
	 * @return the found certificate or <code>null</code>
	 */
	public CertificateEx getCollectedCertificate(ObjectId certId) {
		return collectedCertificates.get(certId);
	}
	
	/**
	 * @return the read-only map of collected certificates
	 */
	public Map<ObjectId, CertificateEx> getCollectedCertificates() {
		// This is a read-only view, not a copy, so later additions show through it.
		return Collections.unmodifiableMap(collectedCertificates);
	}
	
	@Override
	public void setServiceFactory(ServiceFactory sf) { }

}
