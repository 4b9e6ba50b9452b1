package it.torriro.biosign.signature.cosign.schema.signature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for a repeated element. Each CertificateStatus in the list becomes one
 * verifyCertificateReturn element, in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "verifyCertificateReturn" })
@XmlRootElement(name = "verifyCertificateResponse")
public class VerifyCertificateResponse {

    @XmlElement(required = true)
    protected List<CertificateStatus> verifyCertificateReturn;

    /**
     * Gets the value of the verifyCertificateReturn property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the verifyCertificateReturn property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getVerifyCertificateReturn().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CertificateStatus }
     * 
     * 
     */
    public List<CertificateStatus> getVerifyCertificateReturn() {
        // The list is null after construction and when no element was unmarshalled. Creating it
        // here means the getter never returns null. An empty list marshals no elements at all.
        if (verifyCertificateReturn == null) {
            verifyCertificateReturn = new ArrayList<CertificateStatus>();
        }
        return this.verifyCertificateReturn;
    }

}
