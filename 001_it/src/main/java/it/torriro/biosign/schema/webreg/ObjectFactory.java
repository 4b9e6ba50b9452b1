/*
 * Registry JAXB uses to create the three webreg beans; each method returns a new, empty instance
 * with every field null.
 */
package it.torriro.biosign.schema.webreg;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public ServiceFaultDetail createServiceFaultDetail() {
        return new ServiceFaultDetail();
    }

    public Activate createActivate() {
        return new Activate();
    }

    public ActivateResponse createActivateResponse() {
        return new ActivateResponse();
    }

}
