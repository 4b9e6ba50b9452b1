/*
 * JAXB root element timestampTokenResponse, carrying one required binary child,
 * timestampTokenReturn.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "timestampTokenReturn" })
@XmlRootElement(name = "timestampTokenResponse")
public class TimestampTokenResponse {

    // JAXB fills this field directly under FIELD access and writes the bytes as base64Binary text.
    @XmlElement(required = true)
    protected byte[] timestampTokenReturn;

    /**
     * Gets the value of the timestampTokenReturn property.
     * 
     *  
     */
    public byte[] getTimestampTokenReturn() {
        return timestampTokenReturn;
    }

    /**
     * Sets the value of the timestampTokenReturn property.
     * 
     * 
     */
    public void setTimestampTokenReturn(byte[] value) {
        // The array is kept by reference, so the caller and this object share the same bytes.
        this.timestampTokenReturn = (byte[]) value;
    }

}
