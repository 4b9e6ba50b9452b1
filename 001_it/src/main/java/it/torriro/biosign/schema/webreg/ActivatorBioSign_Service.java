/*
 * Client entry point for the activation service: it resolves a WSDL location once, when the class
 * loads, and hands it with the service QName to the JAX-WS Service base. Ports from
 * getActivatorBioSign are proxies implementing ActivatorBioSign, so calls on them become SOAP
 * requests.
 */
package it.torriro.biosign.schema.webreg;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "activatorBioSign", targetNamespace = "http://www.torriro.it/wr/activatorBioSign", wsdlLocation = "https://signature-activation.example/processes/activatorBioSign?wsdl")
public class ActivatorBioSign_Service
    extends Service
{

    private final static URL ACTIVATORBIOSIGN_WSDL_LOCATION;
    private final static Logger _logger = Logger.getLogger(it.torriro.biosign.schema.webreg.ActivatorBioSign_Service.class.getName());

    static {
        // The spec string is an absolute URL, so the base from getResource is ignored; if URL
        // construction throws, url stays null and only warnings are logged.
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = it.torriro.biosign.schema.webreg.ActivatorBioSign_Service.class.getResource(".");
            url = new URL(baseUrl, "https://signature-activation.example/processes/activatorBioSign?wsdl");
        } catch (MalformedURLException e) {
            _logger.warning("Failed to create URL for the wsdl Location: 'https://signature-activation.example/processes/activatorBioSign?wsdl', retrying as a local file");
            _logger.warning(e.getMessage());
        }
        ACTIVATORBIOSIGN_WSDL_LOCATION = url;
    }

    /**
     * Lets a caller supply another WSDL location and service name instead of the ones fixed at
     * class load.
     */
    public ActivatorBioSign_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the WSDL location fixed at class load, which is null when it could not be built.
     */
    public ActivatorBioSign_Service() {
        super(ACTIVATORBIOSIGN_WSDL_LOCATION, new QName("http://www.torriro.it/wr/activatorBioSign", "activatorBioSign"));
    }

    @WebEndpoint(name = "activatorBioSign")
    public ActivatorBioSign getActivatorBioSign() {
        return super.getPort(new QName("http://www.torriro.it/wr/activatorBioSign", "activatorBioSign"), ActivatorBioSign.class);
    }

    /**
     * Same port, but the given features, such as addressing or MTOM, configure the proxy.
     */
    @WebEndpoint(name = "activatorBioSign")
    public ActivatorBioSign getActivatorBioSign(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.torriro.it/wr/activatorBioSign", "activatorBioSign"), ActivatorBioSign.class, features);
    }

}
