package it.torriro.biosign.schema.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Resolution units in dots to return unit of rate.
 * 
 * <p>
 * Java class for resolution complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="resolution">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="dots" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="dotScaleMm" use="required" type="{http://www.w3.org/2001/XMLSchema}float" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resolution")
public class Resolution {

    /**
     * Precision reuses this named type for both axes. The schema types dots as positiveInteger,
     * but it is held as text.
     */
    @XmlAttribute(required = true)
    protected String dots;
    /**
     * The schema types this as float, but it is held as text, so the caller must parse it, for
     * example Float.parseFloat("0.5").
     */
    @XmlAttribute(required = true)
    protected String dotScaleMm;

    /**
     * Gets the value of the dots property.
     * 
     * Number of dots in selected scale
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDots() {
        return dots;
    }

    /**
     * Sets the value of the dots property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDots(String value) {
        this.dots = value;
    }

    /**
     * Gets the value of the dotScaleMm property.
     * 
     * Physical scale of the device, mm
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDotScaleMm() {
        return dotScaleMm;
    }

    /**
     * Sets the value of the dotScaleMm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDotScaleMm(String value) {
        this.dotScaleMm = value;
    }

}
