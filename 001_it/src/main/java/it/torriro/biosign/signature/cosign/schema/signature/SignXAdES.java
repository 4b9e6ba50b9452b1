/*
 * Request body for the XAdES signing call, marshalled as the signXAdES root element. It groups the
 * caller's credentials, the content to sign with its descriptive metadata, the digest and
 * certificate choices, and a SignatureFlags block. JAXB writes these as elements in the fixed
 * propOrder sequence, and every reference field is declared required.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cred",
    "content",
    "mimeType",
    "fileName",
    "contentInAttachment",
    "digestType",
    "x509Certificate",
    "flags"
})
@XmlRootElement(name = "signXAdES")
public class SignXAdES {

    @XmlElement(required = true)
    protected RemoteSignatureCredentials cred;
    // Content is a String rather than a byte array, so it is sent as text exactly as set, unlike
    // the certificate, which is base64-encoded.
    @XmlElement(required = true)
    protected String content;
    @XmlElement(required = true)
    protected String mimeType;
    @XmlElement(required = true)
    protected String fileName;
    // Because it is a primitive, it is always emitted, and it is false unless set.
    protected boolean contentInAttachment;
    @XmlElement(required = true)
    protected String digestType;
    // The XML element is named X509certificate, which differs in case from the field. Renaming
    // either side breaks the mapping to the schema.
    @XmlElement(name = "X509certificate", required = true)
    protected byte[] x509Certificate;
    @XmlElement(required = true)
    protected SignatureFlags flags;

    public RemoteSignatureCredentials getCred() {
        return cred;
    }

    public void setCred(RemoteSignatureCredentials value) {
        this.cred = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String value) {
        this.mimeType = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public boolean isContentInAttachment() {
        return contentInAttachment;
    }

    public void setContentInAttachment(boolean value) {
        this.contentInAttachment = value;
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
        // The caller's array is stored by reference, and the cast does nothing.
        this.x509Certificate = ((byte[]) value);
    }

    public SignatureFlags getFlags() {
        return flags;
    }

    public void setFlags(SignatureFlags value) {
        this.flags = value;
    }

}
