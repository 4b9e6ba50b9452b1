/*
 * Fault detail bean read from service faults: optional message and stack elements plus a required
 * clazz attribute. Its root element and both child elements use the fault namespace set here
 * rather than the package default. That namespace matches the one given on
 * ActivatorBioSignFaultMsg, so the fault detail maps onto this bean.
 */
package it.torriro.biosign.schema.webreg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "message",
    "stack"
})
@XmlRootElement(name = "serviceFaultDetail", namespace = "http://www.torriro.it/te/serviceFault")
public class ServiceFaultDetail {

    @XmlElement(namespace = "http://www.torriro.it/te/serviceFault")
    protected String message;
    @XmlElement(namespace = "http://www.torriro.it/te/serviceFault")
    protected String stack;
    // Bound as an unqualified XML attribute named clazz; marked required, but JAXB does not reject
    // a missing one unless schema validation is on.
    @XmlAttribute(required = true)
    protected String clazz;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String value) {
        this.stack = value;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }

}
