package it.torriro.biosign.schema.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The class describes signature and its dynamic characteristics. It provides some coordinate and dynamic characteristics of handwritten signature within BioSign data model.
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
 *       &lt;element ref="{}bioSignMetadata"/>
 *       &lt;element ref="{}channels"/>
 *     &lt;/sequence>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "bioSignMetadata",
        "channels"
})
@XmlRootElement(name = "bioSignSignatureDataExport",
                namespace = "")
public class BioSignSignatureDataExport {

    // No namespace is given here, so this element takes the package-level default. The root and
    // channels set namespace "" explicitly, so a different package default would move only this
    // element.
    @XmlElement(required = true)
    protected BioSignMetadata bioSignMetadata;
    // The empty namespace is fixed here and must match Channels and the channel elements inside
    // it, which also use "".
    @XmlElement(namespace = "", required = true)
    protected Channels channels;

    /**
     * Gets the value of the bioSignMetadata property.
     * 
     * @return
     *     possible object is
     *     {@link BioSignMetadata }
     *     
     */
    public BioSignMetadata getBioSignMetadata() {
        return bioSignMetadata;
    }

    /**
     * Sets the value of the bioSignMetadata property.
     * 
     * @param value
     *     allowed object is
     *     {@link BioSignMetadata }
     *     
     */
    public void setBioSignMetadata(BioSignMetadata value) {
        this.bioSignMetadata = value;
    }

    /**
     * Gets the value of the channels property.
     * 
     * @return
     *     possible object is
     *     {@link Channels }
     *     
     */
    public Channels getChannels() {
        return channels;
    }

    /**
     * Sets the value of the channels property.
     * 
     * @param value
     *     allowed object is
     *     {@link Channels }
     *     
     */
    public void setChannels(Channels value) {
        this.channels = value;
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
     *   &lt;complexContent>
     *     &lt;sequence>
     *       &lt;element ref="{}channel" maxOccurs="16"/>
     *     &lt;/sequence>
     *     &lt;attribute name="samplePointsSequenceSize" use="required">
     *       &lt;simpleType>
     *         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}int">
     *         &lt;/restriction>
     *       &lt;/simpleType>
     *     &lt;/attribute>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "channel"
    })
    public static class Channels {

        // The schema allows at most 16 channel elements. This list has no limit, so whoever fills
        // it must stay within that cap.
        @XmlElement(namespace = "")
        protected List<Channel> channel;
        // This is a primitive int, so a missing attribute unmarshals as 0, the same as an explicit
        // 0.
        @XmlAttribute(required = true)
        protected int samplePointsSequenceSize;

        /**
         * Gets the value of the channel property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the channel property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getChannel().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Channel }
         * 
         * 
         */
        public List<Channel> getChannel() {
            // Because of this lazy creation the getter never returns null. An empty list marshals
            // a channels element with no channel children.
            if (channel == null) {
                channel = new ArrayList<Channel>();
            }
            // The live list is returned, so changes made through it are what gets marshalled. No
            // setter exists to replace it.
            return this.channel;
        }

        /**
         * Gets the value of the samplePointsSequenceSize property.
         * 
         */
        public int getSamplePointsSequenceSize() {
            return samplePointsSequenceSize;
        }

        /**
         * Sets the value of the samplePointsSequenceSize property.
         * 
         */
        public void setSamplePointsSequenceSize(int value) {
            // Nothing links this value to the channel list or to any Channel's samplePointsCount.
            // Keeping them consistent is up to the caller.
            this.samplePointsSequenceSize = value;
        }

    }

}
