/*
 * Response to the attached-timestamp call. Its only content is the required
 * timestampAttachedReturn element, held as a byte array that is base64-encoded on the wire.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestampAttachedReturn"
})
@XmlRootElement(name = "timestampAttachedResponse")
public class TimestampAttachedResponse {

    @XmlElement(required = true)
    protected byte[] timestampAttachedReturn;

    public byte[] getTimestampAttachedReturn() {
        return timestampAttachedReturn;
    }

    public void setTimestampAttachedReturn(byte[] value) {
        // The caller's array is kept by reference, not copied, and the cast has no effect.
        this.timestampAttachedReturn = ((byte[]) value);
    }

}
