package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.impl.DownloadableStore;
import it.torriro.jdigitalsign.crypt2.store.impl.DownloadableTrustedCertStore;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpiFactory;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreChecker;
import it.torriro.jdigitalsign.crypt2.verify.ValidateCertStoreCollection;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.io.File;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * the trusted lists: the Italian one, read from the address in the settings, and
 * the lists it points to (the European list of lists and the member states' lists).
 * Each list is a downloadable sub-store, only the ones the trust rules accept are queried.
 */
public class TslStoreCollection extends CertStoreCollection implements DownloadableStore, DownloadableTrustedCertStore.Listener {
	private static final String PROP_PREFIX = "securityOptions.";
	private static final String ROOT_TERRITORY = "IT";
	/**
	 * certificates of the known signers of the Italian list, resources next to this class
	 */
	private static final String[] ROOT_IDENTITIES = { "TSL_IT_signer.cer" };

	private final ServiceFactory sf;
	private final DownloadableTrustedCertStoreSpiFactory spiFactory;
	private final DownloadableTrustedCertStore root;
	private final List<DownloadableTrustedCertStore> subStores = new ArrayList<DownloadableTrustedCertStore>();
	private TrustedStoreChecker rules;

	public TslStoreCollection(ServiceFactory sf, DownloadableTrustedCertStoreSpiFactory spiFactory) throws Exception {
		this.sf = sf;
		this.spiFactory = spiFactory;
		root = addSubStore(new TslPointer(ROOT_TERRITORY, null, loadRootIdentities()) {
			@Override
			public String getLocation() {
				return getRootUrl();
			}
		});
	}

	/**
	 * @return the address of the Italian list in the settings, empty when none is used
	 */
	private String getRootUrl() {
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		String url = settings.getProperty2(PROP_PREFIX, "trustedDbUrl");
		return url == null ? "" : url.trim();
	}

	private static List<CertificateEx> loadRootIdentities() throws Exception {
		List<String> names = new ArrayList<String>();
		for (String name : ROOT_IDENTITIES) {
			if (TslStoreCollection.class.getResource(name) != null) {
				names.add(name);
			}
		}
		return ValidateCertStoreCollection.loadCertificates(TslStoreCollection.class, names.toArray(new String[names.size()]));
	}

	private synchronized DownloadableTrustedCertStore addSubStore(TslPointer pointer) {
		final String territory = pointer.getTerritory();
		CertStoreType type = ROOT_TERRITORY.equals(territory) ? CertStoreType.TYPE_TSL_IT : CertStoreType.TYPE_TSL_EU;
		TslFilePathBuilder pathBuilder = new TslFilePathBuilder() {
			public File buildFilePath() {
				Settings settings = (Settings) sf.getService(ServiceName.Settings);
				String dir = settings.getProperty2(null, TslConstants.LOCAL_DIR_PROP);
				if (dir == null || "".equals(dir)) {
					return null;
				}
				return new File(dir, String.format(TslConstants.LOCAL_FILE_PATTERN, territory));
			}
		};
		TslPointerDef def = new TslPointerDef(pointer, "TSL_" + territory, pathBuilder);
		CnipaTslStoreProvider provider = new CnipaTslStoreProvider(def, new TslValidator(sf, pointer.getIdentities()));
		DownloadableTrustedCertStore store = new DownloadableTrustedCertStore(sf, spiFactory.newSpi(sf, provider), type, this);
		store.setTrustRules(rules);
		subStores.add(store);
		super.add(store);
		return store;
	}

	@Override
	public void onLoad(DownloadableTrustedCertStore store) {
		TslStoreAdditionalInfo info = ((TslStoreDescriptor) store.getStoreDescriptor()).getAdditionalInfo();
		if (info == null) {
			return;
		}
		for (Map.Entry<String, TslPointer> other : info.getOtherTsl().entrySet()) {
			if (findSubStore(other.getKey()) == null) {
				addSubStore(other.getValue());
			}
		}
	}

	private synchronized DownloadableTrustedCertStore findSubStore(String territory) {
		for (DownloadableTrustedCertStore store : subStores) {
			if (territory.equals(store.getDescription())) {
				return store;
			}
		}
		return null;
	}

	/**
	 * @return the lists the trust rules accept; none without the Italian list's address
	 */
	private synchronized List<BaseStoreEx> queriedStores() {
		List<BaseStoreEx> list = new ArrayList<BaseStoreEx>();
		if ("".equals(getRootUrl())) {
			return list;
		}
		for (DownloadableTrustedCertStore store : subStores) {
			if (rules != null && rules.isTristed(store.getType(), store.getDescription())) {
				list.add(store);
			}
		}
		return list;
	}

	@Override
	public Collection<? extends CertificateEx> getCertificatesEx(CertSelector selector, CertStoreCookies cookies) throws LocalizedException {
		return getCertificatesExImpl(queriedStores(), selector, cookies);
	}

	@Override
	public Collection<? extends CrlEx> getCRLsEx(CRLSelector selector, CertStoreCookies cookies) throws LocalizedException {
		return getCRLsExImpl(queriedStores(), selector, cookies);
	}

	@Override
	public void iterateDatabase(ObjectTypes type, BaseStoreEx.DbIterator iterator, CertStoreCookies cookies) throws LocalizedException {
		for (BaseStoreEx store : queriedStores()) {
			store.iterateDatabase(type, iterator, cookies);
		}
	}

	@Override
	public CertificateEx getCert(ObjectId id, CertStoreCookies cookies) throws LocalizedException {
		for (BaseStoreEx store : queriedStores()) {
			CertificateEx cert = store.getCert(id, cookies);
			if (cert != null) {
				return cert;
			}
		}
		return null;
	}

	@Override
	public void resetDownloadedState() {
		root.resetDownloadedState();
	}

	@Override
	public void checkLoadStore(boolean forceUpdate) throws LocalizedException {
		if ("".equals(getRootUrl())) {
			return;
		}
		root.checkLoadStore(forceUpdate);
	}

	@Override
	public synchronized void setTrustRules(TrustedStoreChecker rules) {
		this.rules = rules;
		for (DownloadableTrustedCertStore store : subStores) {
			store.setTrustRules(rules);
		}
	}

	@Override
	public boolean isTrusted(CertTrustLevel level) {
		return rules != null && rules.isTristed(CertStoreType.TYPE_TSL_IT, getDescription());
	}

	@Override
	public CertStoreType getType() {
		return CertStoreType.TYPE_TSL_IT;
	}

	@Override
	public String getDescription() {
		return root.getDescription();
	}

	@Override
	public void setCrlUpdaterHandler(CrlUpdateHandler handler) {
		// no CRLs in the trusted lists
	}

	@Override
	public <T> T add(ObjectTypes type, T object) throws LocalizedException {
		throw new LocalizedException("error.storeReadOnly");
	}

	@Override
	public void delete(ObjectTypes type, ObjectId id) throws LocalizedException {
		throw new LocalizedException("error.storeReadOnly");
	}
}
