/*
 * Request body for the activate operation: seven string fields, each written as an upper-case
 * element in the propOrder sequence. Five are required, while WS_DESCRIPTION and CHANNEL are
 * optional and left out of the XML when null. The accessor names follow the element names rather
 * than the field names, while JAXB itself reads the fields.
 */
package it.torriro.biosign.schema.webreg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "licenseid",
    "machineid",
    "wsname",
    "wsuser",
    "wsdescription",
    "productversion",
    "channel"
})
@XmlRootElement(name = "activate")
public class Activate {

    // The Java fields are lower case, but the name attribute sets the XML element, so LICENSEID
    // and the rest appear on the wire exactly as given here.
    @XmlElement(name = "LICENSEID", required = true)
    protected String licenseid;
    @XmlElement(name = "MACHINEID", required = true)
    protected String machineid;
    @XmlElement(name = "WS_NAME", required = true)
    protected String wsname;
    @XmlElement(name = "WS_USER", required = true)
    protected String wsuser;
    // No required flag, so a null description is simply omitted from the request.
    @XmlElement(name = "WS_DESCRIPTION")
    protected String wsdescription;
    @XmlElement(name = "PRODUCTVERSION", required = true)
    protected String productversion;
    @XmlElement(name = "CHANNEL")
    protected String channel;

    // Getters and setters only pass the reference through; nothing checks for null or blank values
    // before a request is sent.
    public String getLICENSEID() {
        return licenseid;
    }

    public void setLICENSEID(String value) {
        this.licenseid = value;
    }

    public String getMACHINEID() {
        return machineid;
    }

    public void setMACHINEID(String value) {
        this.machineid = value;
    }

    public String getWSNAME() {
        return wsname;
    }

    public void setWSNAME(String value) {
        this.wsname = value;
    }

    public String getWSUSER() {
        return wsuser;
    }

    public void setWSUSER(String value) {
        this.wsuser = value;
    }

    public String getWSDESCRIPTION() {
        return wsdescription;
    }

    public void setWSDESCRIPTION(String value) {
        this.wsdescription = value;
    }

    public String getPRODUCTVERSION() {
        return productversion;
    }

    public void setPRODUCTVERSION(String value) {
        this.productversion = value;
    }

    public String getCHANNEL() {
        return channel;
    }

    public void setCHANNEL(String value) {
        this.channel = value;
    }

}
