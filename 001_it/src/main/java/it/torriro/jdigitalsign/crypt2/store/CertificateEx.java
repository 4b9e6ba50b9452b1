/*
 * Wraps a Bouncy Castle X.509 certificate so it can be kept in a certificate store. It holds the
 * parsed ASN.1 structure, a trust source and trust level, a cached DER encoding and an ObjectId
 * derived from that encoding. Identity, hashing and equality all go through the ObjectId, which is
 * computed lazily when the certificate was built from a structure rather than from bytes.
 * isTrusted asks the source whether the current level counts as trusted.
 */
package it.torriro.jdigitalsign.crypt2.store;

import it.torriro.jdigitalsign.crypt2.store.itf.CertStoreObject;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustSource;
import it.torriro.jdigitalsign.crypt2.store.itf.UnknownTrustSource;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class CertificateEx extends X509CertificateObject implements CertStoreObject {

    /**
     * Estensioni vuote, restituite da {@link #getExtensions(Extensions)} al posto di null.
     */
    private static final Extensions EMPTY_EXTENSIONS = new Extensions(new Extension[]{});

    private ObjectId id;

    private final Certificate c;

    private TrustSource source;

    private CertTrustLevel level;

    private byte[] encoded;

    /**
     * Starts with the unknown trust source and the UNKNOWN level; id and encoding stay null until
     * they are first requested.
     */
    public CertificateEx(Certificate c) throws CertificateParsingException {
        super(c);
        this.c = c;
        source = UnknownTrustSource.INSTANCE;
        level = CertTrustLevel.UNKNOWN;
    }

    /**
     * Keeps the given bytes as the encoding, so getEncoded and the id reuse them instead of
     * encoding the structure again.
     */
    public CertificateEx(byte[] bytes) throws CertificateParsingException {
        this(Certificate.getInstance(bytes));
        encoded = bytes;
        id = new ObjectId(bytes);
    }

    @Override
    public ObjectId getId() {
        // A CertificateEncodingException is rethrown unchecked, because getId declares no checked
        // exception.
        try {
            if (id==null)
                id = new ObjectId(getEncoded());
        }
        catch (CertificateEncodingException ex) { throw UnexpectedException.makeUnexpectedException(ex); }
        return id;
    }

    public boolean isTrusted() {
        return source.isTrusted(level);
    }

    @Override
    public Object duplicate() {
        try {
            CertificateEx ret = new CertificateEx(c);
            ret.id = id;
            ret.level = level;
            ret.encoded = encoded;
            return ret;
        }
        catch (CertificateParsingException ex) { throw UnexpectedException.makeUnexpectedException(ex); }
    }

    @Override
    public TrustSource getSource() {
        return source;
    }

    @Override
    public void setSource(TrustSource source) {
        this.source = source;
    }

    public CertTrustLevel getTrustLevel() {
        return level;
    }

    public void setTrustLevel(CertTrustLevel level) {
        this.level = level;
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        if (encoded==null)
            encoded = super.getEncoded();
        return encoded;
    }

    public Certificate getCertStructure() {
        return c;
    }

    /**
     * Takes a dotted OID string and returns the raw contents of that extension's OCTET STRING
     * value. Returns null when the certificate has no extensions or lacks that one.
     */
    public byte[] getExtensionBytes(String oid) {
        Extensions exts = c.getTBSCertificate().getExtensions();
        if (exts!=null) {
            Extension ext = exts.getExtension(new ASN1ObjectIdentifier(oid));
            if (ext!=null)
                return ext.getExtnValue().getOctets();
        }
        return null;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o==this)
            return true;
        if (o instanceof CertificateEx) {
            CertificateEx obj = (CertificateEx) o;
            return getId().equals(obj.getId());
        }
        return super.equals(o);
    }

    /**
     * Lets callers iterate extensions without a null check, because a null argument yields a
     * shared empty Extensions.
     */
    public static Extensions getExtensions(Extensions extensions) {
        return extensions==null ? EMPTY_EXTENSIONS : extensions;
    }
}
