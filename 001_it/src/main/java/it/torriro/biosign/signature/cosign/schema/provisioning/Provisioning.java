/*
 * Declares the client-side JAX-WS contract for a SOAP provisioning service in document/literal
 * wrapped style, which the JAX-WS runtime turns into a proxy. Each of the ten remote operations
 * appears as three Java methods that share one operation name and the same request and response
 * wrapper classes: a polling variant returning Response, a callback variant taking an AsyncHandler
 * and returning Future, and a blocking variant. openSession is the only operation that takes a
 * user id and password, and every other operation takes a sessionId string as its first argument.
 * The interface keeps no state, so nothing here enforces an order between calls.
 */
package it.torriro.biosign.signature.cosign.schema.provisioning;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://provisioning.firmaremota.itagile.it", name = "Provisioning")
@XmlSeeAlso({ObjectFactory.class})
public interface Provisioning {

    // Polling form of openSession: the call returns at once, and the Response, which is a Future,
    // yields the OpenSessionResponse wrapper bean from get(). That get() blocks until the reply
    // arrives and rethrows a fault wrapped in ExecutionException. The returned string is not
    // handed back directly and must be read from the wrapper bean. operationName binds this method
    // to the same WSDL operation as the blocking openSession, so no extra operation exists on the
    // wire.
    @WebMethod(operationName = "openSession")
    @RequestWrapper(localName = "openSession", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.OpenSession")
    @ResponseWrapper(localName = "openSessionResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.OpenSessionResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.OpenSessionResponse> openSessionAsync(
        @WebParam(name = "userid", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userid,
        @WebParam(name = "password", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String password
    );

    // Callback form: the runtime calls asyncHandler.handleResponse with a Response once the reply
    // or a fault arrives, on a thread taken from the runtime's executor. The returned Future can
    // be used to wait or to cancel. The handler parameter's empty namespace reflects that it is
    // never serialized, so only userid and password go into the openSession wrapper element.
    @WebMethod(operationName = "openSession")
    @RequestWrapper(localName = "openSession", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.OpenSession")
    @ResponseWrapper(localName = "openSessionResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.OpenSessionResponse")
    public java.util.concurrent.Future<?> openSessionAsync(
        @WebParam(name = "userid", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userid,
        @WebParam(name = "password", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String password,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.OpenSessionResponse> asyncHandler
    );

    // Blocking form, and the only openSession variant whose return type is the raw String.
    // @WebResult names the child element of the openSessionResponse wrapper that carries that
    // string; if the reply lacks an element of that name, unmarshalling finds nothing and the
    // method returns null. With no operationName given, @WebMethod takes the operation name from
    // the method name, which matches the operationName on the two async variants. userid and
    // password travel as plain string elements inside the SOAP body.
    @WebResult(name = "openSessionReturn", targetNamespace = "http://provisioning.firmaremota.itagile.it")
    @WebMethod
    @RequestWrapper(localName = "openSession", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.OpenSession")
    @ResponseWrapper(localName = "openSessionResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.OpenSessionResponse")
    public java.lang.String openSession(
        @WebParam(name = "userid", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userid,
        @WebParam(name = "password", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String password
    );

    // Polling form of closeSession. get() on the Response serves to wait for completion and to
    // surface a fault as ExecutionException. The blocking form returns void and declares no
    // @WebResult, so no return value is mapped for this operation.
    @WebMethod(operationName = "closeSession")
    @RequestWrapper(localName = "closeSession", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CloseSession")
    @ResponseWrapper(localName = "closeSessionResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CloseSessionResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.CloseSessionResponse> closeSessionAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId
    );

    // Callback form of closeSession. The handler receives a Response whose get() either returns
    // the CloseSessionResponse bean or throws, and that is the only way this variant reports a
    // failed close.
    @WebMethod(operationName = "closeSession")
    @RequestWrapper(localName = "closeSession", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CloseSession")
    @ResponseWrapper(localName = "closeSessionResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CloseSessionResponse")
    public java.util.concurrent.Future<?> closeSessionAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.CloseSessionResponse> asyncHandler
    );

    // Blocking closeSession: it returns nothing, so success is simply the absence of an exception.
    // Because no checked faults are declared, a SOAP fault from the service surfaces as a runtime
    // exception such as SOAPFaultException. The sessionId string is sent unchanged as the single
    // child of the closeSession wrapper.
    @WebMethod
    @RequestWrapper(localName = "closeSession", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CloseSession")
    @ResponseWrapper(localName = "closeSessionResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CloseSessionResponse")
    public void closeSession(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId
    );

    // Polling form of createUserProfile, whose wrapper carries three children: the sessionId
    // string, a UserProfile marshalled by JAXB as a nested element, and an activationCode string.
    // How a null userProfile or activationCode appears on the wire depends on the field
    // annotations of the CreateUserProfile wrapper class.
    @WebMethod(operationName = "createUserProfile")
    @RequestWrapper(localName = "createUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfile")
    @ResponseWrapper(localName = "createUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfileResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfileResponse> createUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile userProfile,
        @WebParam(name = "activationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationCode
    );

    // Callback form of createUserProfile. The handler is the fourth argument, after the three
    // message parts, and is excluded from the message, so the wire request is identical to that of
    // the polling and blocking forms.
    @WebMethod(operationName = "createUserProfile")
    @RequestWrapper(localName = "createUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfile")
    @ResponseWrapper(localName = "createUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfileResponse")
    public java.util.concurrent.Future<?> createUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile userProfile,
        @WebParam(name = "activationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationCode,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfileResponse> asyncHandler
    );

    // Blocking createUserProfile with a void return. The caller gets no identifier back from this
    // operation, so a profile that findUserProfileById, deleteUserProfile or the assign calls will
    // later address must be identified by a value the caller already holds. Failures arrive only
    // as runtime exceptions.
    @WebMethod
    @RequestWrapper(localName = "createUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfile")
    @ResponseWrapper(localName = "createUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfileResponse")
    public void createUserProfile(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile userProfile,
        @WebParam(name = "activationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationCode
    );

    // Polling form of findUserProfileById. The FindUserProfileByIdResponse bean from get() holds
    // the profile that the blocking form returns directly, under the findUserProfileByIdReturn
    // element.
    @WebMethod(operationName = "findUserProfileById")
    @RequestWrapper(localName = "findUserProfileById", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileById")
    @ResponseWrapper(localName = "findUserProfileByIdResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileByIdResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileByIdResponse> findUserProfileByIdAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "id", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String id
    );

    // Callback form of findUserProfileById. handleResponse runs after the reply has been
    // unmarshalled, so the UserProfile is already a JAXB object when the handler reads it from the
    // wrapper bean.
    @WebMethod(operationName = "findUserProfileById")
    @RequestWrapper(localName = "findUserProfileById", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileById")
    @ResponseWrapper(localName = "findUserProfileByIdResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileByIdResponse")
    public java.util.concurrent.Future<?> findUserProfileByIdAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "id", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String id,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileByIdResponse> asyncHandler
    );

    // Blocking lookup that returns the UserProfile unmarshalled from the findUserProfileByIdReturn
    // child of the response wrapper. If the reply has no such element, JAXB leaves the value null
    // and this method returns null rather than throwing, so callers that dereference the result
    // should check it first. Its id parameter uses the element name id, whereas deleteUserProfile
    // and the assign operations use userProfileId. Each name must stay exactly as written to match
    // its wrapper class.
    @WebResult(name = "findUserProfileByIdReturn", targetNamespace = "http://provisioning.firmaremota.itagile.it")
    @WebMethod
    @RequestWrapper(localName = "findUserProfileById", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileById")
    @ResponseWrapper(localName = "findUserProfileByIdResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileByIdResponse")
    public it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile findUserProfileById(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "id", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String id
    );

    // Polling form of deleteUserProfile. sessionId and userProfileId become the two children of
    // the deleteUserProfile wrapper, and get() on the Response either completes with the
    // DeleteUserProfileResponse bean or throws ExecutionException wrapping the fault.
    @WebMethod(operationName = "deleteUserProfile")
    @RequestWrapper(localName = "deleteUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfile")
    @ResponseWrapper(localName = "deleteUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfileResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfileResponse> deleteUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId
    );

    // Callback form of deleteUserProfile. Since the blocking form returns void, the handler can
    // use the Response only to check that get() does not throw.
    @WebMethod(operationName = "deleteUserProfile")
    @RequestWrapper(localName = "deleteUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfile")
    @ResponseWrapper(localName = "deleteUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfileResponse")
    public java.util.concurrent.Future<?> deleteUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfileResponse> asyncHandler
    );

    // Blocking deleteUserProfile. A normal return only means the service answered without a fault,
    // and nothing is returned to confirm what was removed.
    @WebMethod
    @RequestWrapper(localName = "deleteUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfile")
    @ResponseWrapper(localName = "deleteUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfileResponse")
    public void deleteUserProfile(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId
    );

    // Polling form of assignActivationDeviceToUserProfile, with four message parts: sessionId,
    // activationDeviceType, activationDeviceId and userProfileId. All four are plain strings, so
    // the compiler cannot catch swapped arguments. A swap still compiles and sends a well-formed
    // request with the values in the wrong elements.
    @WebMethod(operationName = "assignActivationDeviceToUserProfile")
    @RequestWrapper(localName = "assignActivationDeviceToUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfile")
    @ResponseWrapper(localName = "assignActivationDeviceToUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfileResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfileResponse> assignActivationDeviceToUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "activationDeviceType", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationDeviceType,
        @WebParam(name = "activationDeviceId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationDeviceId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId
    );

    // Callback form of assignActivationDeviceToUserProfile. The handler follows the four string
    // parts and is not sent.
    @WebMethod(operationName = "assignActivationDeviceToUserProfile")
    @RequestWrapper(localName = "assignActivationDeviceToUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfile")
    @ResponseWrapper(localName = "assignActivationDeviceToUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfileResponse")
    public java.util.concurrent.Future<?> assignActivationDeviceToUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "activationDeviceType", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationDeviceType,
        @WebParam(name = "activationDeviceId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationDeviceId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfileResponse> asyncHandler
    );

    // Blocking assignActivationDeviceToUserProfile, returning void. Its parameter list has the
    // same shape as assignTokenToUserProfile, but the element names differ: activationDeviceType
    // and activationDeviceId here, against deviceType and deviceId there. The two request wrappers
    // are therefore not interchangeable.
    @WebMethod
    @RequestWrapper(localName = "assignActivationDeviceToUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfile")
    @ResponseWrapper(localName = "assignActivationDeviceToUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignActivationDeviceToUserProfileResponse")
    public void assignActivationDeviceToUserProfile(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "activationDeviceType", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationDeviceType,
        @WebParam(name = "activationDeviceId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationDeviceId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId
    );

    // Polling form of assignTokenToUserProfile, whose four string parts are sessionId, deviceType,
    // deviceId and userProfileId. It has its own request and response wrapper classes, separate
    // from those of assignActivationDeviceToUserProfile, even though both carry four strings.
    @WebMethod(operationName = "assignTokenToUserProfile")
    @RequestWrapper(localName = "assignTokenToUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfile")
    @ResponseWrapper(localName = "assignTokenToUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfileResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfileResponse> assignTokenToUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "deviceType", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String deviceType,
        @WebParam(name = "deviceId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String deviceId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId
    );

    // Callback form of assignTokenToUserProfile. The returned Future completes once the handler
    // has been given the Response. Cancelling it cannot recall a request the service has already
    // received.
    @WebMethod(operationName = "assignTokenToUserProfile")
    @RequestWrapper(localName = "assignTokenToUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfile")
    @ResponseWrapper(localName = "assignTokenToUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfileResponse")
    public java.util.concurrent.Future<?> assignTokenToUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "deviceType", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String deviceType,
        @WebParam(name = "deviceId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String deviceId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfileResponse> asyncHandler
    );

    // Blocking assignTokenToUserProfile. It returns void, and faults surface as runtime exceptions
    // because none are declared.
    @WebMethod
    @RequestWrapper(localName = "assignTokenToUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfile")
    @ResponseWrapper(localName = "assignTokenToUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfileResponse")
    public void assignTokenToUserProfile(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "deviceType", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String deviceType,
        @WebParam(name = "deviceId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String deviceId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId
    );

    // Polling form of sendActivationCode, the widest operation: besides sessionId and
    // userProfileId it carries channel, sender, title and message. All six are strings, so
    // argument order is the only thing that keeps each value in its intended element, and a swap
    // compiles and sends a well-formed but wrong request.
    @WebMethod(operationName = "sendActivationCode")
    @RequestWrapper(localName = "sendActivationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCode")
    @ResponseWrapper(localName = "sendActivationCodeResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCodeResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCodeResponse> sendActivationCodeAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "channel", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String channel,
        @WebParam(name = "sender", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sender,
        @WebParam(name = "title", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String title,
        @WebParam(name = "message", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String message
    );

    // Callback form of sendActivationCode. The asyncHandler comes seventh, after the six message
    // parts, and only those six are marshalled into the sendActivationCode wrapper.
    @WebMethod(operationName = "sendActivationCode")
    @RequestWrapper(localName = "sendActivationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCode")
    @ResponseWrapper(localName = "sendActivationCodeResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCodeResponse")
    public java.util.concurrent.Future<?> sendActivationCodeAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "channel", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String channel,
        @WebParam(name = "sender", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sender,
        @WebParam(name = "title", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String title,
        @WebParam(name = "message", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String message,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCodeResponse> asyncHandler
    );

    // Blocking sendActivationCode, returning void. The interface places no constraint on the
    // values of channel, sender, title or message, so any rejection of them can only come back
    // from the service as a fault.
    @WebMethod
    @RequestWrapper(localName = "sendActivationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCode")
    @ResponseWrapper(localName = "sendActivationCodeResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.SendActivationCodeResponse")
    public void sendActivationCode(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "channel", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String channel,
        @WebParam(name = "sender", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sender,
        @WebParam(name = "title", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String title,
        @WebParam(name = "message", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String message
    );

    // Polling form of activateUserProfile, with five parts: sessionId, userProfileId,
    // activationCode, otp and newPassword. activationCode is also a part of createUserProfile, so
    // the same element name appears in two different request wrappers.
    @WebMethod(operationName = "activateUserProfile")
    @RequestWrapper(localName = "activateUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfile")
    @ResponseWrapper(localName = "activateUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfileResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfileResponse> activateUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "activationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationCode,
        @WebParam(name = "otp", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String otp,
        @WebParam(name = "newPassword", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String newPassword
    );

    // Callback form of activateUserProfile. The handler is the sixth argument and is not sent.
    // newPassword, like the other parts, goes into the body as a plain string element.
    @WebMethod(operationName = "activateUserProfile")
    @RequestWrapper(localName = "activateUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfile")
    @ResponseWrapper(localName = "activateUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfileResponse")
    public java.util.concurrent.Future<?> activateUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "activationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationCode,
        @WebParam(name = "otp", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String otp,
        @WebParam(name = "newPassword", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String newPassword,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfileResponse> asyncHandler
    );

    // Blocking activateUserProfile, returning void. A fault arrives as a runtime exception, and
    // the return value gives no way to tell one successful outcome from another.
    @WebMethod
    @RequestWrapper(localName = "activateUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfile")
    @ResponseWrapper(localName = "activateUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfileResponse")
    public void activateUserProfile(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "userProfileId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String userProfileId,
        @WebParam(name = "activationCode", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String activationCode,
        @WebParam(name = "otp", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String otp,
        @WebParam(name = "newPassword", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String newPassword
    );

    // Polling form of updateUserProfile. Its profile part is named up on the wire, not userProfile
    // as in createUserProfile, so the UpdateUserProfile wrapper expects an element called up.
    @WebMethod(operationName = "updateUserProfile")
    @RequestWrapper(localName = "updateUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfile")
    @ResponseWrapper(localName = "updateUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfileResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfileResponse> updateUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "up", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile up
    );

    // Callback form of updateUserProfile. The UserProfile passed as up has the same JAXB type used
    // by createUserProfile and returned by findUserProfileById, so a profile obtained from the
    // lookup can be passed back here.
    @WebMethod(operationName = "updateUserProfile")
    @RequestWrapper(localName = "updateUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfile")
    @ResponseWrapper(localName = "updateUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfileResponse")
    public java.util.concurrent.Future<?> updateUserProfileAsync(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "up", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile up,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfileResponse> asyncHandler
    );

    // Blocking updateUserProfile, returning void. It sends the whole UserProfile object as given.
    // Any field left null is marshalled according to the UserProfile class's own annotations, and
    // nothing in this interface merges it with a profile held elsewhere.
    @WebMethod
    @RequestWrapper(localName = "updateUserProfile", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfile")
    @ResponseWrapper(localName = "updateUserProfileResponse", targetNamespace = "http://provisioning.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.provisioning.UpdateUserProfileResponse")
    public void updateUserProfile(
        @WebParam(name = "sessionId", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "up", targetNamespace = "http://provisioning.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile up
    );
}
