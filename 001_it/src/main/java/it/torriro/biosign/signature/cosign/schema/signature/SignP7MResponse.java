/*
 * Response to the P7M signing call. The signed result arrives as the required signP7MReturn
 * element, a byte array decoded from base64.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "signP7MReturn"
})
@XmlRootElement(name = "signP7MResponse")
public class SignP7MResponse {

    @XmlElement(required = true)
    protected byte[] signP7MReturn;

    public byte[] getSignP7MReturn() {
        return signP7MReturn;
    }

    public void setSignP7MReturn(byte[] value) {
        // The caller's array is kept as the same reference. It is not copied.
        this.signP7MReturn = ((byte[]) value);
    }

}
