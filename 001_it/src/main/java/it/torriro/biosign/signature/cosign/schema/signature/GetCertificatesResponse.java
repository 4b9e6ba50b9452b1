package it.torriro.biosign.signature.cosign.schema.signature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "getCertificatesReturn" })
@XmlRootElement(name = "getCertificatesResponse")
public class GetCertificatesResponse {

    @XmlElement(required = true)
    protected List<byte[]> getCertificatesReturn;

    /**
     * Gets the value of the getCertificatesReturn property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * byte[]
     */
    public List<byte[]> getGetCertificatesReturn() {
        if (getCertificatesReturn == null) {
            getCertificatesReturn = new ArrayList<byte[]>();
        }
        return this.getCertificatesReturn;
    }

}
