package it.torriro.jdigitalsign.schema.verify_profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="base">
 *       &lt;sequence>
 *         &lt;element ref="validators"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "validators" })
@XmlRootElement(name = "profile")
public class Profile extends Base {

    // The schema requires this element, but the setter accepts null and nothing in this class
    // checks it. A profile marshalled with null validators omits the element.
    @XmlElement(required = true)
    protected Validators validators;

    /**
     * Gets the value of the validators property.
     * 
     * @return possible object is {@link Validators }
     * 
     */
    public Validators getValidators() {
        return validators;
    }

    /**
     * Sets the value of the validators property.
     * 
     * @param value
     *            allowed object is {@link Validators }
     * 
     */
    public void setValidators(Validators value) {
        this.validators = value;
    }

}
