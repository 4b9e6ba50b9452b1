package it.torriro.biosign.signature.cosign.schema.signature;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://ws.firmaremota.itagile.it", name = "RemoteSignature")
@XmlSeeAlso({ObjectFactory.class})
public interface RemoteSignature {

    @WebMethod(operationName = "openSignatureSession")
    @RequestWrapper(localName = "openSignatureSession", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSession")
    @ResponseWrapper(localName = "openSignatureSessionResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSessionResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSessionResponse> openSignatureSessionAsync(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred
    );

    @WebMethod(operationName = "openSignatureSession")
    @RequestWrapper(localName = "openSignatureSession", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSession")
    @ResponseWrapper(localName = "openSignatureSessionResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSessionResponse")
    public java.util.concurrent.Future<?> openSignatureSessionAsync(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSessionResponse> asyncHandler
    );

    @WebResult(name = "openSignatureSessionReturn", targetNamespace = "http://ws.firmaremota.itagile.it")
    @WebMethod
    @RequestWrapper(localName = "openSignatureSession", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSession")
    @ResponseWrapper(localName = "openSignatureSessionResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSessionResponse")
    public java.lang.String openSignatureSession(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred
    ) throws it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureException_Exception;

    @WebMethod(operationName = "closeSignatureSession")
    @RequestWrapper(localName = "closeSignatureSession", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSession")
    @ResponseWrapper(localName = "closeSignatureSessionResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSessionResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSessionResponse> closeSignatureSessionAsync(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "sessionId", targetNamespace = "http://ws.firmaremota.itagile.it")
        java.lang.String sessionId
    );

    @WebMethod(operationName = "closeSignatureSession")
    @RequestWrapper(localName = "closeSignatureSession", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSession")
    @ResponseWrapper(localName = "closeSignatureSessionResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSessionResponse")
    public java.util.concurrent.Future<?> closeSignatureSessionAsync(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "sessionId", targetNamespace = "http://ws.firmaremota.itagile.it")
        java.lang.String sessionId,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSessionResponse> asyncHandler
    );

    @WebMethod
    @RequestWrapper(localName = "closeSignatureSession", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSession")
    @ResponseWrapper(localName = "closeSignatureSessionResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSessionResponse")
    public void closeSignatureSession(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "sessionId", targetNamespace = "http://ws.firmaremota.itagile.it")
        java.lang.String sessionId
    ) throws it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureException_Exception;

    @WebMethod(operationName = "getCertificates")
    @RequestWrapper(localName = "getCertificates", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.GetCertificates")
    @ResponseWrapper(localName = "getCertificatesResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.GetCertificatesResponse")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.signature.GetCertificatesResponse> getCertificatesAsync(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred
    );

    @WebMethod(operationName = "getCertificates")
    @RequestWrapper(localName = "getCertificates", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.GetCertificates")
    @ResponseWrapper(localName = "getCertificatesResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.GetCertificatesResponse")
    public java.util.concurrent.Future<?> getCertificatesAsync(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.signature.GetCertificatesResponse> asyncHandler
    );

    @WebResult(name = "getCertificatesReturn", targetNamespace = "http://ws.firmaremota.itagile.it")
    @WebMethod
    @RequestWrapper(localName = "getCertificates", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.GetCertificates")
    @ResponseWrapper(localName = "getCertificatesResponse", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.GetCertificatesResponse")
    public java.util.List<byte[]> getCertificates(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred
    ) throws it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureException_Exception;

    @WebMethod(operationName = "signPKCS1")
    @RequestWrapper(localName = "signPKCS1", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1")
    @ResponseWrapper(localName = "signPKCS1Response", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1Response")
    public javax.xml.ws.Response<it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1Response> signPKCS1Async(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "hash", targetNamespace = "http://ws.firmaremota.itagile.it")
        byte[] hash,
        @WebParam(name = "digestType", targetNamespace = "http://ws.firmaremota.itagile.it")
        java.lang.String digestType,
        @WebParam(name = "X509certificate", targetNamespace = "http://ws.firmaremota.itagile.it")
        byte[] x509Certificate
    );

    @WebMethod(operationName = "signPKCS1")
    @RequestWrapper(localName = "signPKCS1", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1")
    @ResponseWrapper(localName = "signPKCS1Response", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1Response")
    public java.util.concurrent.Future<?> signPKCS1Async(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "hash", targetNamespace = "http://ws.firmaremota.itagile.it")
        byte[] hash,
        @WebParam(name = "digestType", targetNamespace = "http://ws.firmaremota.itagile.it")
        java.lang.String digestType,
        @WebParam(name = "X509certificate", targetNamespace = "http://ws.firmaremota.itagile.it")
        byte[] x509Certificate,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        javax.xml.ws.AsyncHandler<it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1Response> asyncHandler
    );

    @WebResult(name = "signPKCS1Return", targetNamespace = "http://ws.firmaremota.itagile.it")
    @WebMethod
    @RequestWrapper(localName = "signPKCS1", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1")
    @ResponseWrapper(localName = "signPKCS1Response", targetNamespace = "http://ws.firmaremota.itagile.it", className = "it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1Response")
    public byte[] signPKCS1(
        @WebParam(name = "cred", targetNamespace = "http://ws.firmaremota.itagile.it")
        it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials cred,
        @WebParam(name = "hash", targetNamespace = "http://ws.firmaremota.itagile.it")
        byte[] hash,
        @WebParam(name = "digestType", targetNamespace = "http://ws.firmaremota.itagile.it")
        java.lang.String digestType,
        @WebParam(name = "X509certificate", targetNamespace = "http://ws.firmaremota.itagile.it")
        byte[] x509Certificate
    ) throws it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureException_Exception;

}
