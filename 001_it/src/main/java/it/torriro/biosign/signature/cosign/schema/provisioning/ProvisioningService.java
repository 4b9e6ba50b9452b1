/*
 * Creates the client-side JAX-WS service for the provisioning endpoint. A static block resolves
 * the WSDL address once, when the class loads. The no-argument constructor binds that address to
 * the service QName, and each getProvisioning overload asks the base Service for a typed
 * Provisioning proxy on the same port QName. Callers who need another WSDL use the two-argument
 * constructor.
 */
package it.torriro.biosign.signature.cosign.schema.provisioning;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * JAX-WS client for the remote provisioning service.
 */
@WebServiceClient(name = "ProvisioningService", targetNamespace = "http://provisioning.firmaremota.itagile.it", wsdlLocation = "https://www.remote-signing.example/FirmaRemota/services/Provisioning?wsdl")
public class ProvisioningService
        extends Service {

    /**
     * Set once by the static block below, and null if the WSDL address could not be parsed.
     */
    private final static URL PROVISIONINGSERVICE_WSDL_LOCATION;

    private final static Logger logger = Logger.getLogger(it.torriro.biosign.signature.cosign.schema.provisioning.ProvisioningService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = it.torriro.biosign.signature.cosign.schema.provisioning.ProvisioningService.class.getResource(".");
            // The spec is an absolute address, so it replaces baseUrl entirely; the base would
            // matter only for a relative spec.
            url = new URL(baseUrl, "https://www.remote-signing.example/FirmaRemota/services/Provisioning?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'https://www.remote-signing.example/FirmaRemota/services/Provisioning?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Assigned outside the try so the final field is set exactly once on both the success and
        // the failure path.
        PROVISIONINGSERVICE_WSDL_LOCATION = url;
    }

    public ProvisioningService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ProvisioningService() {
        // The namespace and local name must match the service entry in the WSDL for the base
        // Service to locate it.
        super(PROVISIONINGSERVICE_WSDL_LOCATION, new QName("http://provisioning.firmaremota.itagile.it", "ProvisioningService"));
    }

    /**
     * @return returns Provisioning
     */
    @WebEndpoint(name = "Provisioning")
    public Provisioning getProvisioning() {
        return super.getPort(new QName("http://provisioning.firmaremota.itagile.it", "Provisioning"), Provisioning.class);
    }

    /**
     * @param features A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return returns Provisioning
     */
    @WebEndpoint(name = "Provisioning")
    public Provisioning getProvisioning(WebServiceFeature... features) {
        return super.getPort(new QName("http://provisioning.firmaremota.itagile.it", "Provisioning"), Provisioning.class, features);
    }

}
