/*
 * Checked exception that JAX-WS maps to the declared fault element named fault. It pairs the fault
 * message with the empty fault bean, so callers can catch it and still reach that bean.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.ws.WebFault;

@WebFault(name = "fault", targetNamespace = "http://ws.firmaremota.itagile.it")
public class RemoteSignatureException_Exception extends Exception {

    /**
     * Set only by the constructors and never changed afterwards.
     */
    private RemoteSignatureException faultInfo;

    public RemoteSignatureException_Exception(String message, RemoteSignatureException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public RemoteSignatureException_Exception(String message, RemoteSignatureException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public RemoteSignatureException getFaultInfo() {
        return faultInfo;
    }

}
