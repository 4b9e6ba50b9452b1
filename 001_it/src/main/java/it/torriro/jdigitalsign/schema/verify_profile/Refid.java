package it.torriro.jdigitalsign.schema.verify_profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for refid complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="refid">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="refid" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "refid")
public class Refid {

    /**
     * This is bound to the refid XML attribute, not to an element. The schema makes it required,
     * but the field is null until unmarshalled or set.
     */
    @XmlAttribute(required = true)
    protected String refid;

    /**
     * Gets the value of the refid property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRefid() {
        // This may return null on an instance made by the factory that was never filled.
        return refid;
    }

    /**
     * Sets the value of the refid property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRefid(String value) {
        this.refid = value;
    }

}
