package it.torriro.biosign.schema.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The class contains complete set of the potential metadata that is required to provide next interoperability 
 * and consistency of BioSignSignatureDataExport and other BioSign data types between different systems.
 * 
 * This class completes the provision of common BioSign data for BioData.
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
 *       &lt;element ref="{}signature"/>
 *       &lt;element ref="{}systemEnvironment"/>
 *     &lt;/sequence>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "signature",
        "systemEnvironment"
})
@XmlRootElement(name = "bioSignMetadata")
public class BioSignMetadata {

    // Both children are required, and propOrder writes signature before systemEnvironment.
    @XmlElement(required = true)
    protected Signature signature;
    // Unmarshalling does not reject a missing child here, and marshalling drops a null one. Either
    // way the output lacks a required element of the sequence.
    @XmlElement(required = true)
    protected SystemEnvironment systemEnvironment;

    /**
     * Gets the value of the signature property.
     * 
     * @return
     *     possible object is
     *     {@link Signature }
     *     
     */
    public Signature getSignature() {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * @param value
     *     allowed object is
     *     {@link Signature }
     *     
     */
    public void setSignature(Signature value) {
        // Only the reference is stored. Changes the caller makes to the object later are seen here
        // too.
        this.signature = value;
    }

    /**
     * Gets the value of the systemEnvironment property.
     * 
     * @return
     *     possible object is
     *     {@link SystemEnvironment }
     *     
     */
    public SystemEnvironment getSystemEnvironment() {
        return systemEnvironment;
    }

    /**
     * Sets the value of the systemEnvironment property.
     * 
     * @param value
     *     allowed object is
     *     {@link SystemEnvironment }
     *     
     */
    public void setSystemEnvironment(SystemEnvironment value) {
        this.systemEnvironment = value;
    }

}
