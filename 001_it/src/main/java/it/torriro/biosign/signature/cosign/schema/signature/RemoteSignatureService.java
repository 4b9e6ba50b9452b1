/*
 * JAX-WS client entry point for the remote signature endpoint. A static initializer builds the
 * WSDL URL once, when the class loads. The no-argument constructor passes that URL and a fixed
 * service QName to Service. The getRemoteSignature overloads ask Service for a RemoteSignature
 * proxy, and one of them applies the given WebServiceFeatures. The two-argument constructor lets a
 * caller supply a different WSDL URL and service name.
 */
package it.torriro.biosign.signature.cosign.schema.signature;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "RemoteSignatureService", targetNamespace = "http://ws.firmaremota.itagile.it", wsdlLocation = "https://www.qualifiedcosign.com/FirmaRemota/services/RemoteSignature?wsdl")
public class RemoteSignatureService
    extends Service
{

    /**
     * Stays null if building the URL throws. The no-argument constructor passes it on unchanged.
     */
    private final static URL REMOTESIGNATURESERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureService.class.getResource(".");
            // The spec is an absolute URL, so the base from getResource does not affect the
            // result.
            url = new URL(baseUrl, "https://www.qualifiedcosign.com/FirmaRemota/services/RemoteSignature?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'https://www.qualifiedcosign.com/FirmaRemota/services/RemoteSignature?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        REMOTESIGNATURESERVICE_WSDL_LOCATION = url;
    }

    public RemoteSignatureService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public RemoteSignatureService() {
        super(REMOTESIGNATURESERVICE_WSDL_LOCATION, new QName("http://ws.firmaremota.itagile.it", "RemoteSignatureService"));
    }

    @WebEndpoint(name = "RemoteSignature")
    public RemoteSignature getRemoteSignature() {
        // The port QName must match the port named in the WSDL, or the lookup fails.
        return super.getPort(new QName("http://ws.firmaremota.itagile.it", "RemoteSignature"), RemoteSignature.class);
    }

    @WebEndpoint(name = "RemoteSignature")
    public RemoteSignature getRemoteSignature(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.firmaremota.itagile.it", "RemoteSignature"), RemoteSignature.class, features);
    }

}
