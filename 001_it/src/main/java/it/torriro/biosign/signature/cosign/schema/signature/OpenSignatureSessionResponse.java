/*
 * JAXB-bound response to the open-session call, read from the top-level
 * openSignatureSessionResponse element. Its only content is the required string
 * openSignatureSessionReturn, which callers read through the getter.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "openSignatureSessionReturn"
})
@XmlRootElement(name = "openSignatureSessionResponse")
public class OpenSignatureSessionResponse {

    // Kept as plain text with no parsing or checks, and left null if the element is absent when
    // the response is unmarshalled.
    @XmlElement(required = true)
    protected String openSignatureSessionReturn;

    public String getOpenSignatureSessionReturn() {
        return openSignatureSessionReturn;
    }

    public void setOpenSignatureSessionReturn(String value) {
        this.openSignatureSessionReturn = value;
    }

}
