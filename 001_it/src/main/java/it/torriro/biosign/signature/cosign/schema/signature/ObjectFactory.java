package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Fault_QNAME = new QName("http://ws.firmaremota.itagile.it", "fault");

    public ObjectFactory() {
    }

    public RemoteSignatureCredentials createRemoteSignatureCredentials() {
        return new RemoteSignatureCredentials();
    }

    public RemoteSignatureException createRemoteSignatureException() {
        return new RemoteSignatureException();
    }

    public OpenSignatureSession createOpenSignatureSession() {
        return new OpenSignatureSession();
    }

    public OpenSignatureSessionResponse createOpenSignatureSessionResponse() {
        return new OpenSignatureSessionResponse();
    }

    public CloseSignatureSession createCloseSignatureSession() {
        return new CloseSignatureSession();
    }

    public CloseSignatureSessionResponse createCloseSignatureSessionResponse() {
        return new CloseSignatureSessionResponse();
    }

    public GetCertificates createGetCertificates() {
        return new GetCertificates();
    }

    public GetCertificatesResponse createGetCertificatesResponse() {
        return new GetCertificatesResponse();
    }

    public SignPKCS1 createSignPKCS1() {
        return new SignPKCS1();
    }

    public SignPKCS1Response createSignPKCS1Response() {
        return new SignPKCS1Response();
    }

    @XmlElementDecl(namespace = "http://ws.firmaremota.itagile.it", name = "fault")
    public JAXBElement<RemoteSignatureException> createFault(RemoteSignatureException value) {
        return new JAXBElement<RemoteSignatureException>(_Fault_QNAME, RemoteSignatureException.class, null, value);
    }

}
