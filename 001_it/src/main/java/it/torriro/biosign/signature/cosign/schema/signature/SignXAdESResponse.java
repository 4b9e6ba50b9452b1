/*
 * Response to the XAdES signing call. The signed output comes back as the required signXAdESReturn
 * element, a byte array carried base64-encoded.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "signXAdESReturn"
})
@XmlRootElement(name = "signXAdESResponse")
public class SignXAdESResponse {

    @XmlElement(required = true)
    protected byte[] signXAdESReturn;

    public byte[] getSignXAdESReturn() {
        return signXAdESReturn;
    }

    public void setSignXAdESReturn(byte[] value) {
        // The array is stored as the same reference, so later changes to it show through.
        this.signXAdESReturn = ((byte[]) value);
    }

}
