package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cred",
    "hash",
    "digestType",
    "x509Certificate"
})
@XmlRootElement(name = "signPKCS1")
public class SignPKCS1 {

    @XmlElement(required = true)
    protected RemoteSignatureCredentials cred;
    @XmlElement(required = true)
    protected byte[] hash;
    @XmlElement(required = true)
    protected String digestType;
    @XmlElement(name = "X509certificate", required = true)
    protected byte[] x509Certificate;

    public RemoteSignatureCredentials getCred() {
        return cred;
    }

    public void setCred(RemoteSignatureCredentials value) {
        this.cred = value;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] value) {
        this.hash = ((byte[]) value);
    }

    public String getDigestType() {
        return digestType;
    }

    public void setDigestType(String value) {
        this.digestType = value;
    }

    public byte[] getX509Certificate() {
        return x509Certificate;
    }

    public void setX509Certificate(byte[] value) {
        this.x509Certificate = ((byte[]) value);
    }

}
