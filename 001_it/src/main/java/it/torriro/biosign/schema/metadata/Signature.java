/*
 * Holds the signature part of the metadata as a JAXB bean: a sample point count, the channel list,
 * precision and a hash element. They are written as child elements in the fixed propOrder
 * sequence. JAXB reads and writes the fields directly, so the accessors serve only Java callers;
 * precision and bioDataIsoHash are held by reference and marshalled as their own element content.
 */
package it.torriro.biosign.schema.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "samplePoints",
    "includedChannels",
    "precision",
    "bioDataIsoHash"
})
@XmlRootElement(name = "signature")
public class Signature {

    // Being a primitive, this field cannot be null, so it is marshalled even when never set, as 0;
    // the other three are marked required but stay null until a setter runs.
    protected int samplePoints;
    @XmlElement(required = true)
    protected Signature.IncludedChannels includedChannels;
    @XmlElement(required = true)
    protected Precision precision;
    @XmlElement(required = true)
    protected BioDataIsoHash bioDataIsoHash;

    public int getSamplePoints() {
        return samplePoints;
    }

    public void setSamplePoints(int value) {
        this.samplePoints = value;
    }

    public Signature.IncludedChannels getIncludedChannels() {
        return includedChannels;
    }

    public void setIncludedChannels(Signature.IncludedChannels value) {
        this.includedChannels = value;
    }

    public Precision getPrecision() {
        return precision;
    }

    public void setPrecision(Precision value) {
        this.precision = value;
    }

    public BioDataIsoHash getBioDataIsoHash() {
        return bioDataIsoHash;
    }

    public void setBioDataIsoHash(BioDataIsoHash value) {
        this.bioDataIsoHash = value;
    }


    // Wraps the repeated signatureChannel elements; the empty type name makes it an anonymous type
    // local to the includedChannels element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "signatureChannel"
    })
    public static class IncludedChannels {

        protected List<String> signatureChannel;

        // There is no setter: the list is created on first call and the live list is returned, so
        // callers add channels to it directly. Each string becomes one signatureChannel element,
        // in list order, and unmarshalling fills the same list.
        public List<String> getSignatureChannel() {
            if (signatureChannel == null) {
                signatureChannel = new ArrayList<String>();
            }
            return this.signatureChannel;
        }

    }

}
