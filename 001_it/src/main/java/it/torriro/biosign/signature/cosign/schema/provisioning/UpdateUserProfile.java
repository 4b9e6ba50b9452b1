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
 *         &lt;element name="sessionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="up" type="{http://provisioning.firmaremota.itagile.it}UserProfile"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "sessionId",
        "up"
})
@XmlRootElement(name = "updateUserProfile")
public class UpdateUserProfile {

    // Required by the schema, but omitted when null.
    @XmlElement(required = true)
    protected String sessionId;
    // Element name is up, taken from the field name. Renaming the field changes the XML element
    // and breaks the schema match.
    @XmlElement(required = true)
    protected UserProfile up;

    /**
     * Gets the value of the sessionId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Gets the value of the up property.
     *
     * @return
     *     possible object is
     *     {@link UserProfile }
     *
     */
    public UserProfile getUp() {
        return up;
    }

    /**
     * Sets the value of the up property.
     *
     * @param value
     *     allowed object is
     *     {@link UserProfile }
     *
     */
    public void setUp(UserProfile value) {
        this.up = value;
    }

}
