package it.torriro.biosign.schema.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * BioSignSignatureDataExport with common biosigner fields included.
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
 *       &lt;element name="signatureAcquisitionDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *       &lt;element name="signatureReason" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;element name="location" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;element name="signerName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;element ref="{}documentHash"/>
 *       &lt;element ref="{}bioSignMetadata"/>
 *       &lt;element ref="{}bioData"/>
 *     &lt;/sequence>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "signatureAcquisitionDateTime",
        "signatureReason",
        "location",
        "signerName",
        "documentHash",
        "bioSignMetadata",
        "bioData"
})
@XmlRootElement(name = "bioSignBioData")
public class BioSignBioData {

    // propOrder on the class must list every field name here. If a field is renamed without
    // updating that list, JAXB throws when the context is built. @XmlSchemaType writes this value
    // in xs:dateTime lexical form.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar signatureAcquisitionDateTime;
    // required = true does not block null. On marshal a null element is left out, which leaves a
    // gap in the schema's fixed sequence.
    @XmlElement(required = true)
    protected String signatureReason;
    @XmlElement(required = true)
    protected String location;
    @XmlElement(required = true)
    protected String signerName;
    // The element name defaults to the field name, here documentHash. It must match the
    // ref="{}documentHash" entry in the schema fragment above.
    @XmlElement(required = true)
    protected DocumentHash documentHash;
    // BioSignSignatureDataExport uses the same type. Setters keep the reference they are given, so
    // one instance placed in both objects is shared, not copied.
    @XmlElement(required = true)
    protected BioSignMetadata bioSignMetadata;
    // BioData's text and its format and encoding attributes are nested under this element. It is
    // written last, as propOrder lists it last.
    @XmlElement(required = true)
    protected BioData bioData;

    /**
     * Gets the value of the signatureAcquisitionDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getSignatureAcquisitionDateTime() {
        return signatureAcquisitionDateTime;
    }

    /**
     * Sets the value of the signatureAcquisitionDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setSignatureAcquisitionDateTime(XMLGregorianCalendar value) {
        // The caller's reference is kept as is. XMLGregorianCalendar has setters, so changes made
        // after this call show up in the marshalled output.
        this.signatureAcquisitionDateTime = value;
    }

    /**
     * Gets the value of the signatureReason property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignatureReason() {
        return signatureReason;
    }

    /**
     * Sets the value of the signatureReason property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignatureReason(String value) {
        this.signatureReason = value;
    }

    /**
     * Gets the value of the location property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Gets the value of the signerName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignerName() {
        return signerName;
    }

    /**
     * Sets the value of the signerName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignerName(String value) {
        this.signerName = value;
    }

    /**
     * Gets the value of the documentHash property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentHash }
     *     
     */
    public DocumentHash getDocumentHash() {
        return documentHash;
    }

    /**
     * Sets the value of the documentHash property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentHash }
     *     
     */
    public void setDocumentHash(DocumentHash value) {
        this.documentHash = value;
    }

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
     * Gets the value of the bioData property.
     * 
     * @return
     *     possible object is
     *     {@link BioData }
     *     
     */
    public BioData getBioData() {
        return bioData;
    }

    /**
     * Sets the value of the bioData property.
     * 
     * @param value
     *     allowed object is
     *     {@link BioData }
     *     
     */
    public void setBioData(BioData value) {
        this.bioData = value;
    }

}
