/*
 * JAXB root element timestampResponseResponse, carrying a single required binary child,
 * timestampResponseReturn.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "timestampResponseReturn" })
@XmlRootElement(name = "timestampResponseResponse")
public class TimestampResponseResponse {

    // JAXB binds this field directly because access is FIELD, and encodes the bytes as
    // base64Binary text.
    @XmlElement(required = true)
    protected byte[] timestampResponseReturn;

    /**
     * Gets the value of the timestampResponseReturn property.
     * 
     *  
     */
    public byte[] getTimestampResponseReturn() {
        return timestampResponseReturn;
    }

    /**
     * Sets the value of the timestampResponseReturn property.
     * 
     * 
     */
    public void setTimestampResponseReturn(byte[] value) {
        // The reference is stored as given; the array is shared with the caller, not copied.
        this.timestampResponseReturn = (byte[]) value;
    }

}
