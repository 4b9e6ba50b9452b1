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
 *         &lt;element name="findUserProfileByIdReturn" type="{http://provisioning.firmaremota.itagile.it}UserProfile"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "findUserProfileByIdReturn"
})
@XmlRootElement(name = "findUserProfileByIdResponse")
public class FindUserProfileByIdResponse {

    // Required in the schema, but unmarshalling does not enforce that. If the element is absent,
    // this field stays null and the getter returns null.
    @XmlElement(required = true)
    protected UserProfile findUserProfileByIdReturn;

    /**
     * Gets the value of the findUserProfileByIdReturn property.
     *
     * @return
     *     possible object is
     *     {@link UserProfile }
     *
     */
    public UserProfile getFindUserProfileByIdReturn() {
        return findUserProfileByIdReturn;
    }

    /**
     * Sets the value of the findUserProfileByIdReturn property.
     *
     * @param value
     *     allowed object is
     *     {@link UserProfile }
     *
     */
    public void setFindUserProfileByIdReturn(UserProfile value) {
        this.findUserProfileByIdReturn = value;
    }

}
