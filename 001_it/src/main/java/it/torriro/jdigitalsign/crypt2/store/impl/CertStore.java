/*
 * Keeps certificates and CRLs in memory, indexed several ways so that selectors can be answered
 * without scanning everything. The objects map goes from object type to key type (id, subject,
 * public key, serial number, subject key identifier, issuer), then to a key value, and finally to
 * the set of objects sharing it. add builds every applicable key through a KeyProcessor and files
 * the object under each key. delete removes the object from every index again. internalFind picks
 * one index from the selector, then filters candidates through the caller's PostMatcher, so an
 * index only narrows the search. CRL queries about a certificate can be handed to the CRL update
 * handler, which works back on this store through ThisQueryInstance. Any change sets the modified
 * flag.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.X509CRLSelectorEx;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.CertStoreObject;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.nio.ByteBuffer;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class CertStore extends CertStoreBase
{
    /**
     * Set of stored objects that share one key value.
     */
    private static class ObjectCollection extends HashSet<Object>
    {
    }

    /**
     * Index for one key type: maps a key value to every object having it.
     */
    private static class KeyToObjectCollection extends HashMap<Object, ObjectCollection>
    {
    }

    /**
     * All indexes kept for one object type, one per key type.
     */
    private static class KeyCollection extends HashMap<ObjectKeyType, KeyToObjectCollection>
    {
    }

    /**
     * Key types under which objects are indexed; each one carries the processor that derives the
     * key from an object, plus the object types it applies to.
     */
    public enum ObjectKeyType
    {
        id(new KeyProcessor.KeyProcessorId()), 
        subject(new KeyProcessor.KeyProcessorCertSubjectName(), ObjectTypes.cert), 
        pubkey(new KeyProcessor.KeyProcessorCertPublicKey(), ObjectTypes.cert), 
        sn(new KeyProcessor.KeyProcessorCertSerialNumber(), ObjectTypes.cert), 
        skid(new KeyProcessor.KeyProcessorCertSubjectKeyIdentifier(), ObjectTypes.cert), 
        issuer(new KeyProcessor.KeyProcessorIssuerName());
        private final KeyProcessor keyProcessor;
        private final Set<ObjectTypes> applicable;
        
        ObjectKeyType(KeyProcessor keyProcessor, ObjectTypes... applicable)
        {
            this.keyProcessor = keyProcessor;
            // No listed type means the key applies to every object type, as with id and issuer,
            // which index both certificates and CRLs.
            if (applicable == null || applicable.length == 0)
            {
                this.applicable = null;
            }
            else
            {
                this.applicable = new HashSet<ObjectTypes>();
                for (ObjectTypes t : applicable)
                {
                    this.applicable.add(t);
                }
            }
        }

        public boolean isApplicable(ObjectTypes type)
        {
            return (applicable == null || applicable.contains(type));
        }

        public KeyProcessor getKeyProcessor()
        {
            return keyProcessor;
        }
    }

    /**
     * Returned when nothing of the requested type is stored, so the caller gets an empty result
     * instead of falling back to a full scan.
     */
    private static ObjectCollection EMPTY_OBJECTS = new ObjectCollection();
    /**
     * Object type -> key type -> key value -> objects; add and delete keep every index of a type
     * in step.
     */
    private final Map<ObjectTypes, KeyCollection> objects = new HashMap<ObjectTypes, KeyCollection>();
    private boolean modified;

    public CertStore(CertStoreType type)
    {
        super(type);
    }

    @Override
    protected <T> void internalFind(final Collection<T> collection, final Object selector, final CertStoreCookies cookies, final PostMatcher matcher)
	    throws LocalizedException
    {
	// A null here means no index could answer the selector; a non-null result, even an empty one,
	// is final.
	Collection<?> foundValues = null;
        if (selector instanceof X509CertSelector)
        {
            foundValues = findCerts((X509CertSelector) selector);
        }
        else if (selector instanceof X509CRLSelector)
        {
	    X509CRLSelector crlSelector = (X509CRLSelector)selector;
	    // A CRL query about a CertificateEx goes to the update handler, which can look up, add or
	    // delete CRLs through ThisQueryInstance before answering; without a handler the plain
	    // index lookup is used.
	    if (crlSelector.getCertificateChecking() != null && crlSelector.getCertificateChecking() instanceof CertificateEx && crlUpdater != null)
	    {
		foundValues = crlUpdater.checkUpdateCrl(new ThisQueryInstance(crlSelector, matcher, cookies));
	    }
	    else
	    {
		foundValues = findCrls(crlSelector);
	    }
        }

	if (foundValues != null)
	{
	    for (Object value : foundValues)
	    {
		// Index hits are only candidates, for example every certificate with a given serial
		// number, so each still has to pass the full selector.
		if (matcher.matches(value))
		{
		    collection.add((T) value);
		}
	    }
	    return;
	}

	// no usable index for this selector: scan every stored object
	iterateDatabase_(null, new BaseStoreEx.DbIterator()
	{

	    @Override
	    public void iterate(ObjectTypes type, Object value)
	    {
		if (matcher.matches(value))
		{
		    collection.add((T) value);
		}
	    }
	});
    }

    @Override
    public void iterateDatabase(final ObjectTypes type, final BaseStoreEx.DbIterator iterator, final CertStoreCookies cookies) throws LocalizedException
    {
	iterateDatabase_(type, iterator);
    }

    /**
     * A null type walks every object type. Only the id index is walked, so each stored object is
     * visited once.
     */
    private void iterateDatabase_(final ObjectTypes type, final BaseStoreEx.DbIterator iterator)
    {
	for (Map.Entry<ObjectTypes, KeyCollection> objectTypes : objects.entrySet())
	{
	    if (type != null && !type.equals(objectTypes.getKey()))
	    {
		continue;
	    }
	    final KeyToObjectCollection byid = objectTypes.getValue().get(ObjectKeyType.id);
	    if (byid != null)
	    {
		for (ObjectCollection allObjects : byid.values())
                {
                    for (Object value : allObjects)
                    {
                        iterator.iterate(objectTypes.getKey(), value);
                    }
                }
	    }
	}
    }

    /**
     * Uses the first criterion present, in this order: whole certificate, subject key identifier,
     * public key, subject, serial number, issuer. Returns null when no criterion is set or that
     * index does not exist, which makes the caller scan everything.
     */
    private ObjectCollection findCerts(final X509CertSelector selector)
    {
        final KeyCollection certKeys = objects.get(ObjectTypes.cert);
        if (certKeys == null)
        {
            return EMPTY_OBJECTS;
        }
        ObjectKeyType keyType = null;
        Object keyValue = null;
        if (selector.getCertificate() != null)
        {
            keyType = ObjectKeyType.id;
            keyValue = new ObjectId(selector.getCertificate());
        }
        else if (selector.getSubjectKeyIdentifier() != null)
        {
            keyType = ObjectKeyType.skid;
            // A raw array compares by identity, while a ByteBuffer compares and hashes by its
            // contents.
            keyValue = ByteBuffer.wrap(selector.getSubjectKeyIdentifier());
        }
        else if (selector.getSubjectPublicKey() != null)
        {
            keyType = ObjectKeyType.pubkey;
            keyValue = selector.getSubjectPublicKey();
        }
        else if (selector.getSubject() != null)
        {
            keyType = ObjectKeyType.subject;
            keyValue = selector.getSubject();
        }
        else if (selector.getSerialNumber() != null)
        {
            keyType = ObjectKeyType.sn;
            keyValue = selector.getSerialNumber();
        }
        else if (selector.getIssuer() != null)
        {
            keyType = ObjectKeyType.issuer;
            keyValue = selector.getIssuer();
        }
        if (keyType != null && keyValue != null)
        {
            KeyToObjectCollection keys = certKeys.get(keyType);
            if (keys == null)
            {
                return null;
            }
            ObjectCollection objects = keys.get(keyValue);
            if (objects == null)
            {
                // The index exists but has no entry for this value, so the answer is definitely
                // empty and no scan is needed.
                return EMPTY_OBJECTS;
            }
            return objects;
        }
        return null;
    }

    /**
     * Only the issuer criterion is indexed. Each listed issuer is looked up and the hits are
     * merged; two issuers with three and one matching CRLs give four candidates. Returns null when
     * no issuers are given, so the caller scans.
     */
    private ObjectCollection findCrls(final X509CRLSelector selector)
    {
        final KeyCollection crlKeys = objects.get(ObjectTypes.crl);
        if (crlKeys == null)
        {
            return EMPTY_OBJECTS;
        }
        if (selector.getIssuers() != null)
        {
            KeyToObjectCollection keys = crlKeys.get(ObjectKeyType.issuer);
            if (keys == null)
            {
                return null;
            }
            ObjectCollection found = new ObjectCollection();
            for (X500Principal issuer : selector.getIssuers())
            {
                ObjectCollection objects = keys.get(issuer);
                if (objects != null)
                {
                    found.addAll(objects);
                }
            }
            return found;
        }
        return null;
    }

    @Override
    public <T> T add(final ObjectTypes type, final T object) throws LocalizedException
    {
	T object_ = object;
        if (object_ instanceof CertStoreObject)
        {
            if (exists(type, ((CertStoreObject)object_).getId()))
                throw new LocalizedException("error.storeObjectExists");
            object_ = (T) ((CertStoreObject) object_).duplicate();
            ((CertStoreObject) object_).setSource(this);
        }
        // Every key is built before any index is touched, so if a key processor throws, the
        // indexes stay unchanged. A null key leaves the object out of that index only.
        Map<ObjectKeyType, Object> tempObjectKeys = new HashMap<ObjectKeyType, Object>();
        for (ObjectKeyType keyType : ObjectKeyType.values())
        {
            if (keyType.isApplicable(type))
            {
                KeyProcessor keyProcessor = keyType.getKeyProcessor();
                Object keyValue = keyProcessor.buildKey(object_);
                if (keyValue != null)
                {
                    tempObjectKeys.put(keyType, keyValue);
                }
            }
        }
        KeyCollection objectKeys = objects.get(type);
        if (objectKeys == null)
        {
            objectKeys = new KeyCollection();
            objects.put(type, objectKeys);
        }
        for (Map.Entry<ObjectKeyType, Object> key : tempObjectKeys.entrySet())
        {
            ObjectKeyType keyType = key.getKey();
            Object keyValue = key.getValue();
            KeyToObjectCollection keyToObject = objectKeys.get(keyType);
            if (keyToObject == null)
            {
                keyToObject = new KeyToObjectCollection();
                objectKeys.put(keyType, keyToObject);
            }
            ObjectCollection values = keyToObject.get(keyValue);
            if (values == null)
            {
                values = new ObjectCollection();
                keyToObject.put(keyValue, values);
            }
            values.add(object_);
        }
        modified = true;
	return object_;
    }

    @Override
    public void delete(final ObjectTypes type, final ObjectId id)
    {
        final KeyCollection objectKeys = objects.get(type);
        if (objectKeys == null)
        {
            return;
        }
        for (Map.Entry<ObjectKeyType, KeyToObjectCollection> objectKeyEntries : objectKeys.entrySet())
        {
            ObjectKeyType keyType = objectKeyEntries.getKey();
            KeyToObjectCollection keyValues = objectKeyEntries.getValue();

            if (ObjectKeyType.id.equals(keyType))
            {
                keyValues.remove(id);
            }
            else
            {
                Iterator<Map.Entry<Object, ObjectCollection>> objectEntriesIt = keyValues.entrySet().iterator();
                while (objectEntriesIt.hasNext())
                {
                    Map.Entry<Object, ObjectCollection> objectEntries = objectEntriesIt.next();
                    ObjectCollection objects = objectEntries.getValue();
                    Iterator<Object> objectIt = objects.iterator();
                    while (objectIt.hasNext())
                    {
                        Object object = objectIt.next();
                        if (object instanceof CertStoreObject)
                        {
                            if (id.equals(((CertStoreObject) object).getId()))
                            {
                                objectIt.remove();
                                // add refuses a second store object with the same id, so a set
                                // holds at most one match.
                                break;
                            }
                        }
                    }
                    if (objects.size() == 0)
                    {
                        objectEntriesIt.remove();
                    }
                }
            }
        }
        modified = true;
    }

    @Override
    public CertificateEx getCert(final ObjectId id, final CertStoreCookies cookies)
	    throws LocalizedException
    {
        KeyCollection objectKeys = objects.get(ObjectTypes.cert);
        if (objectKeys == null)
        {
            return null;
        }
        KeyToObjectCollection keyValues = objectKeys.get(ObjectKeyType.id);
        if (keyValues == null)
        {
            return null;
        }
        ObjectCollection objects = keyValues.get(id);
        // Answers only when the id maps to exactly one object; otherwise the result is null.
        if (objects == null || objects.size() != 1)
        {
            return null;
        }
        return (CertificateEx) objects.iterator().next();
    }

    protected boolean exists(final ObjectTypes type, final ObjectId id)
    {
        KeyCollection objectKeys = objects.get(type);
        if (objectKeys == null)
        {
            return false;
        }
        KeyToObjectCollection keyValues = objectKeys.get(ObjectKeyType.id);
        if (keyValues == null)
        {
            return false;
        }
        return keyValues.containsKey(id);
    }

    public void clear()
    {
	objects.clear();
	modified = true;
    }

    public boolean isModified()
    {
	return modified;
    }

    protected void setModified(boolean modified)
    {
	this.modified = modified;
    }

    /**
     * Scopes the CRL update handler to one query: the selector, matcher and cookies it came with,
     * the certificate being checked and the date of validity.
     */
    private class ThisQueryInstance implements CrlUpdateHandler.CrlQueryInstance
    {
	private final X509CRLSelector selector;
	private final PostMatcher matcher;
	private final CertStoreCookies cookies;
	private final Date validDate;

	public ThisQueryInstance(X509CRLSelector selector, PostMatcher matcher, CertStoreCookies cookies)
	{
	    // The date is fixed when the query starts: the selector's own valid date if it has one,
	    // otherwise the current time.
	    this.validDate = (selector instanceof X509CRLSelectorEx) ? ((X509CRLSelectorEx)selector).getValidDate() : new Date();
	    this.selector = selector;
	    this.matcher = matcher;
	    this.cookies = cookies;
	}

	@Override
	public Collection<CrlEx> getCrls()
	{
	    ObjectCollection foundValues = CertStore.this.findCrls(selector);
	    // Unlike internalFind, there is no scan fallback here: a selector without issuers yields
	    // an empty list.
	    List<CrlEx> ret = new ArrayList<CrlEx>(foundValues != null ? foundValues.size() : 0);
	    if (foundValues != null)
	    {
		for (Object value : foundValues)
		{
		    if (matcher.matches(value))
		    {
			ret.add((CrlEx) value);
		    }
		}
	    }
	    return ret;
	}

	@Override
	public void addCrl(CrlEx crl) throws LocalizedException
	{
	    // add throws for an id already stored, so a CRL that is already present is skipped.
	    if (!CertStore.this.exists(ObjectTypes.crl, crl.getId()))
	    {
		CertStore.this.add(ObjectTypes.crl, crl);
	    }
	}

	@Override
	public void deleteCrl(final CrlEx crl)
	{
	    CertStore.this.delete(ObjectTypes.crl, crl.getId());
	}

	@Override
	public void removeExpiredCrls(final Date now)
	{
	}

	@Override
	public Date getValidDate()
	{
	    return validDate;
	}

	@Override
	public CertificateEx getCert()
	{
	    // Instances are created only when the selector's certificate is a CertificateEx, so the
	    // cast holds.
	    return (CertificateEx) selector.getCertificateChecking();
	}

	@Override
	public CertStoreCookies getCookies()
	{
	    return cookies;
	}
    }
}
