/*
 * Combines single stores and nested collections into one searchable view. Lookups walk every
 * member in the order it was added, and nested collections are flattened recursively. When several
 * stores return equal objects, only one copy is kept. A copy from a trusted source beats an
 * untrusted one, and among copies with the same trust the lowest store type ordinal wins.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.CertStoreObject;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreCollectionEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustSource;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CertStoreCollection implements StoreCollectionEx {
	/**
	 * Members are either single stores or whole collections. The order of addition decides the
	 * search order and, among duplicates of equal priority, which copy wins.
	 */
	private final List<BaseStoreEx> stores = new LinkedList<BaseStoreEx>();

	public CertStoreCollection() {
	}

	public CertStoreCollection(StoreCollectionEx collection) {
		addAll(collection);
	}

	public void add(StoreEx store) {
		stores.add(store);
	}

	/**
	 * Keeps the given collection itself as one member instead of copying its stores, so each query
	 * goes through that collection again.
	 */
	public void addAll(StoreCollectionEx collection) {
		stores.add(collection);
	}

	public List<StoreEx> getStores() {
		List<StoreEx> list = new LinkedList<StoreEx>();
		getStores(null, list);
		return list;
	}

	public List<StoreEx> getStores(CertStoreType type) {
		List<StoreEx> list = new LinkedList<StoreEx>();
		getStores(type, list);
		return list;
	}

	/**
	 * Expects at most one matching store: more than one throws, and none returns null. A null type
	 * matches every store, so it throws whenever two or more stores exist in total.
	 */
	public StoreEx getStore(CertStoreType type) {
		List<StoreEx> stores = getStores(type);
		if (stores.size() > 1)
			throw UnexpectedException.makeUnexpectedException(null);
		if (stores.size() == 0)
			return null;
		return stores.get(0);
	}

	/**
	 * A null type matches every single store. Nested collections append their own matches in
	 * place, so the list ends up in depth-first order of addition.
	 */
	public void getStores(CertStoreType type, List<StoreEx> list) {
		for (BaseStoreEx store : stores) {
			if (store instanceof StoreEx) {
				if (type != null && !type.equals(((StoreEx) store).getType()))
					continue;
				list.add((StoreEx) store);
			} else if (store instanceof StoreCollectionEx) {
				((StoreCollectionEx) store).getStores(type, list);
			}
		}
	}

	/**
	 * Trusted sources sort before untrusted ones whatever their type; for example, a trusted
	 * source with type ordinal 3 precedes an untrusted one with ordinal 0. Equal trust falls back
	 * to ascending type ordinal, and because the sort is stable, full ties keep store order.
	 */
	protected static <T extends CertStoreObject> void sortByPriority(List<T> list) {
		Collections.sort(list, new Comparator<CertStoreObject>() {
			public int compare(CertStoreObject o1, CertStoreObject o2) {
				TrustSource s1 = o1.getSource();
				TrustSource s2 = o2.getSource();
				boolean trusted1 = s1.isTrusted(CertTrustLevel.ANY);
				boolean trusted2 = s2.isTrusted(CertTrustLevel.ANY);
				if (trusted1 != trusted2) {
					if (trusted1)
						return -1;
					return 1;
				}
				return s1.getType().ordinal() - s2.getType().ordinal();
			}
		});
	}

	private interface ObjectMatcher<T> {
		Collection<? extends T> getStoreObjects(BaseStoreEx store) throws LocalizedException;
	}

	/**
	 * Groups results by equals and hashCode, so equal objects from different stores share one
	 * list, then keeps only the best-ranked object of each group. The output follows HashMap
	 * iteration order, not store order.
	 */
	protected static <T extends CertStoreObject> void getStoreObjects(List<BaseStoreEx> stores, Collection<T> objects, final CertStoreCookies cookies, ObjectMatcher<T> matcher) throws LocalizedException {
		Map<T, List<T>> found = new HashMap<T, List<T>>();
		for (BaseStoreEx store : stores) {
			Collection<? extends T> foundOnes = matcher.getStoreObjects(store);
			for (T obj : foundOnes) {
				List<T> foundList = found.get(obj);
				if (foundList == null) {
					foundList = new LinkedList<T>();
					found.put(obj, foundList);
				}
				foundList.add(obj);
			}
		}
		for (List<T> foundList : found.values()) {
			sortByPriority(foundList);
			// Every group holds at least one element, because a list is only created when an
			// object is about to be added to it.
			objects.add(foundList.get(0));
		}
	}

	protected static Collection<? extends CertificateEx> getCertificatesExImpl(List<BaseStoreEx> stores, final CertSelector selector, CertStoreCookies cookies) throws LocalizedException {
		Collection<CertificateEx> objects = new LinkedList<CertificateEx>();
		getStoreObjects(stores, objects, cookies, new ObjectMatcher<CertificateEx>() {
			public Collection<? extends CertificateEx> getStoreObjects(BaseStoreEx store) throws LocalizedException {
				return store.getCertificatesEx(selector, cookies);
			}
		});
		return objects;
	}

	public Collection<? extends CertificateEx> getCertificatesEx(CertSelector selector, CertStoreCookies cookies) throws LocalizedException {
		return getCertificatesExImpl(stores, selector, cookies);
	}

	protected static Collection<? extends CrlEx> getCRLsExImpl(List<BaseStoreEx> stores, final CRLSelector selector, CertStoreCookies cookies) throws LocalizedException {
		Collection<CrlEx> objects = new LinkedList<CrlEx>();
		getStoreObjects(stores, objects, cookies, new ObjectMatcher<CrlEx>() {
			public Collection<? extends CrlEx> getStoreObjects(BaseStoreEx store) throws LocalizedException {
				return store.getCRLsEx(selector, cookies);
			}
		});
		return objects;
	}

	public Collection<? extends CrlEx> getCRLsEx(CRLSelector selector, CertStoreCookies cookies) throws LocalizedException {
		return getCRLsExImpl(stores, selector, cookies);
	}
	
	/**
	 * Hands the iterator to every member in turn with no merging, so an object held by several
	 * stores can reach the iterator once per store.
	 */
	public void iterateDatabase(ObjectTypes type, BaseStoreEx.DbIterator iterator, CertStoreCookies cookies) throws LocalizedException {
		for (BaseStoreEx store : stores) {
			store.iterateDatabase(type, iterator, cookies);
		}
	}
	
	/**
	 * Returns null when no store has the id. Otherwise the same priority ranking as the searches
	 * picks among the hits.
	 */
	public CertificateEx getCert(ObjectId id, CertStoreCookies cookies) throws LocalizedException {
		List<CertificateEx> foundList = new LinkedList<CertificateEx>();
		for (BaseStoreEx store : stores) {
			CertificateEx cert = store.getCert(id, cookies);
			if (cert != null)
				foundList.add(cert);
		}
		if (foundList.size() == 0)
			return null;
		sortByPriority(foundList);
		return foundList.get(0);
	}
}
