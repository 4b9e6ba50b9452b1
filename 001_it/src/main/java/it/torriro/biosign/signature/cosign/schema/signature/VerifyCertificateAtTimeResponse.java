/*
 * JAXB root element verifyCertificateAtTimeResponse, wrapping one required CertificateStatus
 * result.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "verifyCertificateAtTimeReturn" })
@XmlRootElement(name = "verifyCertificateAtTimeResponse")
public class VerifyCertificateAtTimeResponse {

    // required=true marks the element mandatory in the schema, but JAXB accepts a null value here
    // unless schema validation is turned on.
    @XmlElement(required = true)
    protected CertificateStatus verifyCertificateAtTimeReturn;

    /**
     * Gets the value of the verifyCertificateAtTimeReturn property.
     * 
     *  
     */
    public CertificateStatus getVerifyCertificateAtTimeReturn() {
        return verifyCertificateAtTimeReturn;
    }

    /**
     * Sets the value of the verifyCertificateAtTimeReturn property.
     * 
     *  
     */
    public void setVerifyCertificateAtTimeReturn(CertificateStatus value) {
        // The reference is stored without copying, so the CertificateStatus object is shared with
        // the caller.
        this.verifyCertificateAtTimeReturn = value;
    }

}
