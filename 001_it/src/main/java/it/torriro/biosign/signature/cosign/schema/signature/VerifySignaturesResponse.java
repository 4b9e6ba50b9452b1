package it.torriro.biosign.signature.cosign.schema.signature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for a repeated element. Each SignatureStatus in the list becomes one
 * verifySignaturesReturn element, in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "verifySignaturesReturn" })
@XmlRootElement(name = "verifySignaturesResponse")
public class VerifySignaturesResponse {

    @XmlElement(required = true)
    protected List<SignatureStatus> verifySignaturesReturn;

    /**
     * Gets the value of the verifySignaturesReturn property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the verifySignaturesReturn property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getVerifySignaturesReturn().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SignatureStatus }
     * 
     * 
     */
    public List<SignatureStatus> getVerifySignaturesReturn() {
        // The list is null after construction and when no element was unmarshalled. Creating it
        // here means the getter never returns null. An empty list marshals no elements.
        if (verifySignaturesReturn == null) {
            verifySignaturesReturn = new ArrayList<SignatureStatus>();
        }
        return this.verifySignaturesReturn;
    }

}
