/*
 * JAXB root element timestampDetachedResponse, holding one required binary result,
 * timestampDetachedReturn, as its only child element.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "timestampDetachedReturn" })
@XmlRootElement(name = "timestampDetachedResponse")
public class TimestampDetachedResponse {

    // With FIELD access, JAXB reads and writes this field directly, and a byte[] maps to
    // base64Binary text in the XML.
    @XmlElement(required = true)
    protected byte[] timestampDetachedReturn;

    /**
     * Gets the value of the timestampDetachedReturn property.
     * 
     *  
     */
    public byte[] getTimestampDetachedReturn() {
        return timestampDetachedReturn;
    }

    /**
     * Sets the value of the timestampDetachedReturn property.
     * 
     * 
     */
    public void setTimestampDetachedReturn(byte[] value) {
        // The cast does not copy the array, so later changes the caller makes to it show in this
        // object.
        this.timestampDetachedReturn = (byte[]) value;
    }

}
