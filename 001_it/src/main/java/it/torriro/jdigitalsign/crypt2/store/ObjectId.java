/*
 * Identifies a stored certificate or CRL by a string, so the same object is recognised whichever
 * Java instance holds it. Store objects reuse the id they already carry, while other certificates
 * and CRLs get one from Id.calcId over their encoded bytes. Raw bytes or a ready-made string can
 * also be used directly. Equality and hashing depend only on that string, which lets instances
 * serve as map keys in the store indexes.
 */
package it.torriro.jdigitalsign.crypt2.store;

import it.torriro.jdigitalsign.crypt2.Id;
import it.torriro.jdigitalsign.crypt2.store.itf.CertStoreObject;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public class ObjectId
{
    private final String id;
    public ObjectId(final X509Certificate cert)
    {
        // A store object already carries its id, so it is not encoded again and keeps the id it
        // was indexed under.
        if (cert instanceof CertStoreObject)
        {
            id = ((CertStoreObject) cert).getId().id;
        }
        else 
        {
            try
            {
                id = Id.calcId(cert.getEncoded());
            }
            catch (CertificateEncodingException e)
            {
                // The constructor declares no checked exceptions, so an encoding failure is
                // rethrown through UnexpectedException.
                throw UnexpectedException.makeUnexpectedException(e);
            }
        }
    }

    public ObjectId(final X509CRL crl)
    {
        if (crl instanceof CertStoreObject)
        {
            id = ((CertStoreObject) crl).getId().id;
        }
        else 
        {
            try
            {
                id = Id.calcId(crl.getEncoded());
            }
            catch (CRLException e)
            {
                throw UnexpectedException.makeUnexpectedException(e);
            }
        }
    }
    public ObjectId(final byte[] obj)
    {
        id = Id.calcId(obj);
    }

    public ObjectId(final String id)
    {
        this.id = id;
    }

    public ObjectId(final ObjectId id)
    {
        this.id = id.id;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof ObjectId))
            return false;
        return id.equals(((ObjectId) obj).id);
    }

    @Override
    public String toString()
    {
        return id.toString();
    }
}
