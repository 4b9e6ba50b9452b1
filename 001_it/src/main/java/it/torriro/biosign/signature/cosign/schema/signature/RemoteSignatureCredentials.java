/*
 * Credential block carried as the cred element of the request types. JAXB reads and writes the
 * fields directly under FIELD access and emits them in the fixed propOrder sequence. The plain
 * getters and setters add no checks.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoteSignatureCredentials", propOrder = {
    "clientCertificateAuth",
    "extAuth",
    "oneshot",
    "password",
    "userid"
})
public class RemoteSignatureCredentials {

    // The four reference fields are required but nillable, so their elements always appear, and a
    // null value is written as an explicit nil rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected ClientCertificateAuth clientCertificateAuth;
    @XmlElement(required = true, nillable = true)
    protected String extAuth;
    // This primitive has no annotation but is still mapped as an element under FIELD access. It
    // always carries true or false and is false unless set.
    protected boolean oneshot;
    @XmlElement(required = true, nillable = true)
    protected String password;
    @XmlElement(required = true, nillable = true)
    protected String userid;

    public ClientCertificateAuth getClientCertificateAuth() {
        return clientCertificateAuth;
    }

    public void setClientCertificateAuth(ClientCertificateAuth value) {
        this.clientCertificateAuth = value;
    }

    public String getExtAuth() {
        return extAuth;
    }

    public void setExtAuth(String value) {
        this.extAuth = value;
    }

    public boolean isOneshot() {
        return oneshot;
    }

    public void setOneshot(boolean value) {
        this.oneshot = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String value) {
        this.userid = value;
    }

}
