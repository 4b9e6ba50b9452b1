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
 * Hash of the digitally signed document.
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
 *       &lt;element ref="{}hashByteRanges"/>
 *       &lt;element ref="{}hashValue"/>
 *     &lt;/sequence>
 *     &lt;attribute name="hashFunction" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;attribute name="encoding" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "hashByteRanges",
        "hashValue"
})
@XmlRootElement(name = "documentHash")
public class DocumentHash {

    // propOrder writes hashByteRanges before hashValue, and the schema sequence requires that
    // order.
    @XmlElement(required = true)
    protected HashByteRanges hashByteRanges;
    // The text is stored exactly as given. Its form is described only by the encoding attribute,
    // and nothing here decodes it.
    @XmlElement(required = true)
    protected String hashValue;
    // This is typed string, not NMTOKEN as in BioDataIsoHash, so it may contain spaces.
    @XmlAttribute(required = true)
    protected String hashFunction;
    @XmlAttribute(required = true)
    protected String encoding;

    /**
     * Gets the value of the hashByteRanges property.
     * 
     * @return
     *     possible object is
     *     {@link HashByteRanges }
     *     
     */
    public HashByteRanges getHashByteRanges() {
        return hashByteRanges;
    }

    /**
     * Sets the value of the hashByteRanges property.
     * 
     * @param value
     *     allowed object is
     *     {@link HashByteRanges }
     *     
     */
    public void setHashByteRanges(HashByteRanges value) {
        this.hashByteRanges = value;
    }

    /**
     * Gets the value of the hashValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHashValue() {
        return hashValue;
    }

    /**
     * Sets the value of the hashValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHashValue(String value) {
        this.hashValue = value;
    }

    /**
     * Gets the value of the hashFunction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHashFunction() {
        return hashFunction;
    }

    /**
     * Sets the value of the hashFunction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHashFunction(String value) {
        this.hashFunction = value;
    }

    /**
     * Gets the value of the encoding property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the encoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEncoding(String value) {
        this.encoding = value;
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
     *       &lt;element ref="{}byteRange" maxOccurs="unbounded"/>
     *     &lt;/sequence>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "byteRange"
    })
    public static class HashByteRanges {

        // This field has no annotation, but field access still binds it, under the element name
        // byteRange taken from the field. The schema needs at least one entry, while an empty list
        // writes an empty hashByteRanges element.
        protected List<ByteRange> byteRange;

        /**
         * Gets the value of the byteRange property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the byteRange property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getByteRange().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ByteRange }
         * 
         * 
         */
        public List<ByteRange> getByteRange() {
            // Lazy creation means the getter never returns null, and a fresh object returns an
            // empty list.
            if (byteRange == null) {
                byteRange = new ArrayList<ByteRange>();
            }
            return this.byteRange;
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
         *       &lt;element ref="{}byteOffset"/>
         *       &lt;element ref="{}length"/>
         *     &lt;/sequence>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "byteOffset",
                "length"
        })
        public static class ByteRange {

            // This field has no annotation, but it is still bound as a child element named after
            // the field. As a primitive, a missing element reads as 0. An int holds offsets up to
            // 2,147,483,647 bytes.
            protected int byteOffset;
            // Adding this to byteOffset can overflow int, for example 2,000,000,000 + 200,000,000.
            // Widen to long before adding.
            protected int length;

            /**
             * Gets the value of the byteOffset property.
             * 
             */
            public int getByteOffset() {
                return byteOffset;
            }

            /**
             * Sets the value of the byteOffset property.
             * 
             */
            public void setByteOffset(int value) {
                this.byteOffset = value;
            }

            /**
             * Gets the value of the length property.
             * 
             */
            public int getLength() {
                return length;
            }

            /**
             * Sets the value of the length property.
             * 
             */
            public void setLength(int value) {
                // Any int is accepted here, including negative values.
                this.length = value;
            }

        }

    }

}
