package it.torriro.biosign.schema.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Parameters of device used to digitize handwritten signatures. 
 * 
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
 *     &lt;sequence>
 *       &lt;element ref="{}resolutionX"/>
 *       &lt;element ref="{}resolutionY"/>
 *       &lt;element name="pressure">
 *         &lt;complexType>
 *           &lt;simpleContent>
 *             &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *               &lt;attribute name="levels" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *               &lt;attribute name="levelScaleN" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *             &lt;/extension>
 *           &lt;/simpleContent>
 *         &lt;/complexType>
 *       &lt;/element>
 *     &lt;/sequence>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "resolutionX",
        "resolutionY",
        "pressure"
})
@XmlRootElement(name = "precision")
public class Precision {

    // resolutionX and resolutionY share the named type resolution. A change to Resolution changes
    // both axes.
    @XmlElement(required = true)
    protected Resolution resolutionX;
    // This is required like resolutionX. Marshalling drops a null here instead of rejecting it.
    @XmlElement(required = true)
    protected Resolution resolutionY;
    // The element name pressure comes from the field name, and its type is the nested Pressure
    // class.
    @XmlElement(required = true)
    protected Pressure pressure;

    /**
     * Gets the value of the resolutionX property.
     * 
     * @return
     *     possible object is
     *     {@link Resolution }
     *     
     */
    public Resolution getResolutionX() {
        return resolutionX;
    }

    /**
     * Sets the value of the resolutionX property.
     * 
     * @param value
     *     allowed object is
     *     {@link Resolution }
     *     
     */
    public void setResolutionX(Resolution value) {
        this.resolutionX = value;
    }

    /**
     * Gets the value of the resolutionY property.
     * 
     * @return
     *     possible object is
     *     {@link Resolution }
     *     
     */
    public Resolution getResolutionY() {
        return resolutionY;
    }

    /**
     * Sets the value of the resolutionY property.
     * 
     * @param value
     *     allowed object is
     *     {@link Resolution }
     *     
     */
    public void setResolutionY(Resolution value) {
        this.resolutionY = value;
    }

    /**
     * Gets the value of the pressure property.
     * 
     * @return
     *     possible object is
     *     {@link Pressure }
     *     
     */
    public Pressure getPressure() {
        return pressure;
    }

    /**
     * Sets the value of the pressure property.
     * 
     * @param value
     *     allowed object is
     *     {@link Pressure }
     *     
     */
    public void setPressure(Pressure value) {
        this.pressure = value;
    }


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
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="levels" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
     *       &lt;attribute name="levelScaleN" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Pressure {

        /**
         * The schema types this as positiveInteger, but it is held as text. This class does not
         * check that the value is 1 or more.
         */
        @XmlAttribute(required = true)
        protected String levels;
        /**
         * The schema types this as int, but it is held as text, so the caller must parse it, for
         * example Integer.parseInt("3") gives 3.
         */
        @XmlAttribute(required = true)
        protected String levelScaleN;

        /**
         * Gets the value of the levels property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevels() {
            return levels;
        }

        /**
         * Sets the value of the levels property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevels(String value) {
            this.levels = value;
        }

        /**
         * Gets the value of the levelScaleN property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevelScaleN() {
            return levelScaleN;
        }

        /**
         * Sets the value of the levelScaleN property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevelScaleN(String value) {
            this.levelScaleN = value;
        }

    }

}
