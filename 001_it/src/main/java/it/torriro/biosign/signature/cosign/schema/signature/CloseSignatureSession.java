package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cred",
    "sessionId"
})
@XmlRootElement(name = "closeSignatureSession")
public class CloseSignatureSession {

    @XmlElement(required = true)
    protected RemoteSignatureCredentials cred;
    @XmlElement(required = true)
    protected String sessionId;

    public RemoteSignatureCredentials getCred() {
        return cred;
    }

    public void setCred(RemoteSignatureCredentials value) {
        this.cred = value;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

}
