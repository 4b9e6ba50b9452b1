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
 *         &lt;element name="userProfile" type="{http://provisioning.firmaremota.itagile.it}UserProfile"/>
 *         &lt;element name="activationCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "sessionId",
        "userProfile",
        "activationCode"
})
@XmlRootElement(name = "createUserProfile")
public class CreateUserProfile {

    // Mandatory in the schema but not checked here. When null, the element is left out of the
    // request.
    @XmlElement(required = true)
    protected String sessionId;
    // Marshalled as a child element of type UserProfile. The setter stores the reference, so
    // changes made to that object before sending show up in the request.
    @XmlElement(required = true)
    protected UserProfile userProfile;
    // Sent after the profile, as fixed by propOrder. Its value is not checked here.
    @XmlElement(required = true)
    protected String activationCode;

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
     * Gets the value of the userProfile property.
     *
     * @return
     *     possible object is
     *     {@link UserProfile }
     *
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Sets the value of the userProfile property.
     *
     * @param value
     *     allowed object is
     *     {@link UserProfile }
     *
     */
    public void setUserProfile(UserProfile value) {
        this.userProfile = value;
    }

    /**
     * Gets the value of the activationCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getActivationCode() {
        return activationCode;
    }

    /**
     * Sets the value of the activationCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setActivationCode(String value) {
        this.activationCode = value;
    }

}
