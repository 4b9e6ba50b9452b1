/*
 * Reply to the activate operation, carrying an activation code string and an activation profile as
 * raw bytes; both are required elements, in that order.
 */
package it.torriro.biosign.schema.webreg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "activationcode",
    "activationprofile"
})
@XmlRootElement(name = "activateResponse")
public class ActivateResponse {

    @XmlElement(name = "ACTIVATION_CODE", required = true)
    protected String activationcode;
    // A byte array binds to base64Binary, so the profile is base64-decoded on unmarshal; the
    // setter stores the given array itself, so later changes by the caller show in this object.
    @XmlElement(name = "ACTIVATION_PROFILE", required = true)
    protected byte[] activationprofile;

    public String getACTIVATIONCODE() {
        return activationcode;
    }

    public void setACTIVATIONCODE(String value) {
        this.activationcode = value;
    }

    public byte[] getACTIVATIONPROFILE() {
        return activationprofile;
    }

    public void setACTIVATIONPROFILE(byte[] value) {
        this.activationprofile = ((byte[]) value);
    }

}
