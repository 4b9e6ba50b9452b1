/*
 * Response to the PKCS1 signing call. It exposes the required signPKCS1Return element as a byte
 * array that is written base64-encoded.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "signPKCS1Return"
})
@XmlRootElement(name = "signPKCS1Response")
public class SignPKCS1Response {

    @XmlElement(required = true)
    protected byte[] signPKCS1Return;

    public byte[] getSignPKCS1Return() {
        return signPKCS1Return;
    }

    public void setSignPKCS1Return(byte[] value) {
        // The caller's array is kept by reference, so changes made to it later are visible through
        // the getter.
        this.signPKCS1Return = ((byte[]) value);
    }

}
