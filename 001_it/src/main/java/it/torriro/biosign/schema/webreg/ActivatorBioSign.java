/*
 * Declares the JAX-WS port for the activation service, with one SOAP operation, activate, offered
 * in a blocking form and two asynchronous forms. The BARE parameter style sends the whole Activate
 * bean as the single body part and returns ActivateResponse the same way. XmlSeeAlso points the
 * JAXB context at ObjectFactory so those beans are known.
 */
package it.torriro.biosign.schema.webreg;

import java.util.concurrent.Future;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Response;

@WebService(targetNamespace = "http://www.torriro.it/wr/activatorBioSign", name = "activatorBioSign")
@XmlSeeAlso({
    ObjectFactory.class
})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ActivatorBioSign {


    // Blocks until the reply arrives; a SOAP fault whose detail matches serviceFaultDetail is
    // thrown as ActivatorBioSignFaultMsg.
    @WebMethod(action = "http://www.torriro.it/wr/activatorBioSign/activate")
    @WebResult(name = "activateResponse", targetNamespace = "http://www.torriro.it/wr/activatorBioSign", partName = "parameters")
    public ActivateResponse activate(
        @WebParam(partName = "parameters", name = "activate", targetNamespace = "http://www.torriro.it/wr/activatorBioSign")
        Activate parameters)
        throws ActivatorBioSignFaultMsg
    ;

    // Returns at once; the handler is called with the response when it arrives and is not itself
    // sent on the wire.
    @WebMethod(operationName = "activate", action = "http://www.torriro.it/wr/activatorBioSign/activate")
    public Future<?> activateAsync(
        @WebParam(partName = "parameters", name = "activate", targetNamespace = "http://www.torriro.it/wr/activatorBioSign")
        Activate parameters,
        @WebParam(partName = "asyncHandler", name = "activateResponse", targetNamespace = "")
        AsyncHandler<ActivateResponse> asyncHandler);

    // Polling form: the caller later calls get on the returned Response, which throws if the call
    // failed.
    @WebMethod(operationName = "activate", action = "http://www.torriro.it/wr/activatorBioSign/activate")
    public Response<ActivateResponse> activateAsync(
        @WebParam(partName = "parameters", name = "activate", targetNamespace = "http://www.torriro.it/wr/activatorBioSign")
        Activate parameters);

}
