/*
 * Makes a CertStore usable from several threads by overriding its reading, writing and trust-state
 * methods as synchronized delegates that all lock on the instance. Each call takes the lock
 * separately, so a sequence such as exists followed by add is only atomic if the caller holds the
 * same monitor around it.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreChecker;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Collection;

public class CertStoreSynchronized extends CertStore {
	public CertStoreSynchronized(CertStoreType type) {
		super(type);
	}

	/**
	 * The lock is held for the whole search, including any matcher callbacks it runs.
	 */
	@Override
	protected synchronized <T> void internalFind(Collection<T> collection, Object selector, CertStoreCookies cookies, PostMatcher matcher) throws LocalizedException {
		super.internalFind(collection, selector, cookies, matcher);
	}

	/**
	 * The iterator runs while the lock is held. Java monitors are reentrant, so the iterator may
	 * call back into this store on the same thread, while other threads wait until iteration ends.
	 */
	@Override
	public synchronized void iterateDatabase(ObjectTypes type, DbIterator iterator, CertStoreCookies cookies) throws LocalizedException {
		super.iterateDatabase(type, iterator, cookies);
	}

	@Override
	public synchronized <T> T add(ObjectTypes type, T object) throws LocalizedException {
		return super.add(type, object);
	}

	@Override
	public synchronized void delete(ObjectTypes type, ObjectId id) {
		super.delete(type, id);
	}

	@Override
	public synchronized CertificateEx getCert(ObjectId id, CertStoreCookies cookies) throws LocalizedException {
		return super.getCert(id, cookies);
	}

	@Override
	protected synchronized boolean exists(ObjectTypes type, ObjectId id) {
		return super.exists(type, id);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized void setTrustRules(TrustedStoreChecker trustRules) {
		super.setTrustRules(trustRules);
	}

	@Override
	public synchronized boolean isTrusted(CertTrustLevel level) {
		return super.isTrusted(level);
	}

	/**
	 * The modified flag's getter and setter share the lock, so a flag set in one thread is seen by
	 * another thread reading it later.
	 */
	@Override
	public synchronized boolean isModified() {
		return super.isModified();
	}

	@Override
	protected synchronized void setModified(boolean modified) {
		super.setModified(modified);
	}
}
