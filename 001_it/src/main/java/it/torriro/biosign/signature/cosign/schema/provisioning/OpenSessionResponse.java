package it.torriro.biosign.signature.cosign.schema.provisioning;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="openSessionReturn" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "openSessionReturn"
})
@XmlRootElement(name = "openSessionResponse")
public class OpenSessionResponse {

    // The session string returned by openSession. It is null if the element is missing from the
    // reply, since required=true is not enforced on unmarshal.
    @XmlElement(required = true)
    protected String openSessionReturn;

    /**
     * Gets the value of the openSessionReturn property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOpenSessionReturn() {
        return openSessionReturn;
    }

    /**
     * Sets the value of the openSessionReturn property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOpenSessionReturn(String value) {
        this.openSessionReturn = value;
    }

}
