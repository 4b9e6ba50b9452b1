/*
 * Checked exception that carries the detail bean of a service fault alongside the message, so
 * callers can read the remote message, stack and class.
 */
package it.torriro.biosign.schema.webreg;

import javax.xml.ws.WebFault;

@WebFault(name = "serviceFaultDetail", targetNamespace = "http://www.torriro.it/te/serviceFault")
public class ActivatorBioSignFaultMsg
    extends Exception
{

    /**
     * Null if a constructor was given null; set only at construction and never changed.
     */
    private ServiceFaultDetail faultInfo;

    public ActivatorBioSignFaultMsg(String message, ServiceFaultDetail faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public ActivatorBioSignFaultMsg(String message, ServiceFaultDetail faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public ServiceFaultDetail getFaultInfo() {
        return faultInfo;
    }

}
