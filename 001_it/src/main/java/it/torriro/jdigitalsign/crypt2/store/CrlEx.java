/*
 * Wraps a Bouncy Castle X.509 CRL for use in a certificate store. It keeps the parsed
 * CertificateList and a trust source, plus store bookkeeping: the URL the CRL came from, the time
 * it was last updated and the reason flags of its distribution point. Its ObjectId, derived from
 * the encoded bytes, drives hashCode and equals, as in the certificate wrapper.
 */
package it.torriro.jdigitalsign.crypt2.store;

import it.torriro.jdigitalsign.crypt2.store.itf.CertStoreObject;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustSource;
import it.torriro.jdigitalsign.crypt2.store.itf.UnknownTrustSource;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.security.cert.CRLException;

import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;

public class CrlEx extends X509CRLObject implements CertStoreObject {

    private ObjectId id;

    private final CertificateList c;

    private TrustSource source;

    private String url;

    /**
     * CrlInfo.checkForceRefresh reads this value as the millisecond base for a forced refresh.
     */
    private long updateDate = Integer.MIN_VALUE;

    /**
     * Null means no distribution point reasons were recorded, and CrlInfo then treats the CRL as
     * covering all reasons.
     */
    private Integer dpReasonFlags;

    public CrlEx(CertificateList c) throws CRLException {
        super(c);
        this.c = c;
        source = UnknownTrustSource.INSTANCE;
    }

    /**
     * Derives the id from the given bytes at once, whereas the other constructor leaves that to
     * getId.
     */
    public CrlEx(byte[] bytes) throws CRLException {
        this(CertificateList.getInstance(bytes));
        id = new ObjectId(bytes);
    }

    @Override
    public ObjectId getId() {
        try {
            if (id==null)
                id = new ObjectId(getEncoded());
        }
        catch (CRLException ex) { throw UnexpectedException.makeUnexpectedException(ex); }
        return id;
    }

    @Override
    public Object duplicate() {
        try {
            CrlEx ret = new CrlEx(c);
            ret.id = id;
            ret.url = url;
            ret.updateDate = updateDate;
            ret.dpReasonFlags = dpReasonFlags;
            return ret;
        }
        catch (CRLException ex) { throw UnexpectedException.makeUnexpectedException(ex); }
    }

    @Override
    public TrustSource getSource() {
        return source;
    }

    @Override
    public void setSource(TrustSource source) {
        this.source = source;
    }

    public CertificateList getCrlStructure() {
        return c;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this==o)
            return true;
        if (o instanceof CrlEx) {
            CrlEx obj = (CrlEx) o;
            return getId().equals(obj.getId());
        }
        return super.equals(o);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getDpReasonFlags() {
        return dpReasonFlags;
    }

    public void setDpReasonFlags(Integer dpReasonFlags) {
        this.dpReasonFlags = dpReasonFlags;
    }
}
