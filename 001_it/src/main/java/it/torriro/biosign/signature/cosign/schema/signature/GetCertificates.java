package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cred"
})
@XmlRootElement(name = "getCertificates")
public class GetCertificates {

    @XmlElement(required = true)
    protected RemoteSignatureCredentials cred;

    public RemoteSignatureCredentials getCred() {
        return cred;
    }

    public void setCred(RemoteSignatureCredentials value) {
        this.cred = value;
    }

}
