/*
 * Response to the PDF signing call. The signed document arrives as the required signPDFReturn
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
    "signPDFReturn"
})
@XmlRootElement(name = "signPDFResponse")
public class SignPDFResponse {

    @XmlElement(required = true)
    protected byte[] signPDFReturn;

    public byte[] getSignPDFReturn() {
        return signPDFReturn;
    }

    public void setSignPDFReturn(byte[] value) {
        // The reference is stored as given, and the cast does nothing.
        this.signPDFReturn = ((byte[]) value);
    }

}
