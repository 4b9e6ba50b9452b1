/*
 * Response to the CAdES signing call. It holds the signed output as the required signCAdESReturn
 * byte array, which is written base64-encoded in the XML.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "signCAdESReturn"
})
@XmlRootElement(name = "signCAdESResponse")
public class SignCAdESResponse {

    @XmlElement(required = true)
    protected byte[] signCAdESReturn;

    public byte[] getSignCAdESReturn() {
        return signCAdESReturn;
    }

    public void setSignCAdESReturn(byte[] value) {
        // The cast has no effect, and the caller's array is stored by reference, so later changes
        // to that array show through.
        this.signCAdESReturn = ((byte[]) value);
    }

}
