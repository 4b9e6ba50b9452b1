package it.torriro.biosign.schema.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The class describes one channel of handwritten coordinate data and its dynamic characteristics. 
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
 *     &lt;sequence maxOccurs="unbounded">
 *       &lt;choice>
 *         &lt;element name="Z" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="DT" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="S" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Az" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="T" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="VX" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="TX" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="X" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="R" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="VY" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="F" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="AY" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="AX" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="El" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="TY" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Y" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/choice>
 *     &lt;/sequence>
 *     &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *     &lt;attribute name="minValue" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;attribute name="maxValue" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;attribute name="scalingValue" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;attribute name="isConstantValue" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;attribute name="samplePointsCount" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "xOrYOrZ"
})
@XmlRootElement(name = "channel",
                namespace = "")
public class Channel {

    // Each entry is a JAXBElement whose QName picks the element written, for example X or Az.
    // Entries are written in list order, so samples come out in the order they were added. Every
    // name listed here needs a matching @XmlElementDecl with scope Channel in ObjectFactory, or
    // building the context fails.
    @XmlElementRefs({
            // The empty namespace here must equal the namespace of the QNames in ObjectFactory. If
            // they differ, the elements do not bind to this list.
            @XmlElementRef(name = "Z", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "DT", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "S", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "Az", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "T", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "VX", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "TX", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "X", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "R", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "VY", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "F", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "AY", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "AX", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "El", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "TY", namespace = "", type = JAXBElement.class),
            @XmlElementRef(name = "Y", namespace = "", type = JAXBElement.class)
    })
    protected List<JAXBElement<Integer>> xOrYOrZ;
    // The schema types this as an NMTOKEN, but it is stored as text and its content is not
    // checked.
    @XmlAttribute(required = true)
    protected String type;
    // The schema types this as int, but it is held as text, so what was read is written back
    // unchanged. A reader needs it as a number must parse it, for example Integer.parseInt("-512")
    // gives -512.
    @XmlAttribute(required = true)
    protected String minValue;
    // The same rule applies as for minValue. Nothing compares the two, so a maximum below the
    // minimum passes through.
    @XmlAttribute(required = true)
    protected String maxValue;
    // This is held as text like minValue and maxValue. Nothing here applies it to the samples in
    // xOrYOrZ.
    @XmlAttribute(required = true)
    protected String scalingValue;
    // This is a primitive boolean, so a missing attribute reads as false. The getter is named
    // isIsConstantValue because the is prefix is added to the field name.
    @XmlAttribute(required = true)
    protected boolean isConstantValue;
    // This is a primitive int, so a missing attribute reads as 0. Nothing checks it against the
    // number of entries in xOrYOrZ.
    @XmlAttribute(required = true)
    protected int samplePointsCount;

    /**
     * Gets the value of the xOrYOrZ property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the xOrYOrZ property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getXOrYOrZ().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     * 
     */
    public List<JAXBElement<Integer>> getXOrYOrZ() {
        // Lazy creation means callers can add entries without a null check. A fresh Channel
        // therefore marshals with no sample elements.
        if (xOrYOrZ == null) {
            xOrYOrZ = new ArrayList<JAXBElement<Integer>>();
        }
        // The live list is returned, for example getXOrYOrZ().add(factory.createChannelX(100))
        // writes <X>100</X>.
        return this.xOrYOrZ;
    }

    /**
     * Gets the value of the type property.
     * 
     * An alphanumeric channel describer.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the minValue property.
     * 
     * The min channel value.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * Sets the value of the minValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMinValue(String value) {
        this.minValue = value;
    }

    /**
     * Gets the value of the maxValue property.
     * 
     * The max channel value.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the value of the maxValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    /**
     * Gets the value of the scalingValue property.
     * 
     * The scaling factor applied to the channel sample values.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScalingValue() {
        return scalingValue;
    }

    /**
     * Sets the value of the scalingValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScalingValue(String value) {
        this.scalingValue = value;
    }

    /**
     * Gets the value of the isConstantValue property.
     * 
     * Whether the channel holds a constant value.
     * 
     */
    public boolean isIsConstantValue() {
        return isConstantValue;
    }

    /**
     * Sets the value of the isConstantValue property.
     * 
     */
    public void setIsConstantValue(boolean value) {
        this.isConstantValue = value;
    }

    /**
     * Gets the value of the samplePointsCount property.
     * 
     * Number of sample points.
     * 
     */
    public int getSamplePointsCount() {
        return samplePointsCount;
    }

    /**
     * Sets the value of the samplePointsCount property.
     * 
     */
    public void setSamplePointsCount(int value) {
        this.samplePointsCount = value;
    }

}
