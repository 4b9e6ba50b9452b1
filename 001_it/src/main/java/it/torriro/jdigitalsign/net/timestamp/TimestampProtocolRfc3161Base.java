/*
 * Builds an RFC 3161 timestamp request for a digest, passes its DER bytes to a subclass transport
 * through communicateServer, and checks the reply. init must run first, because it stores the
 * server settings and fetches the GUI and internet connector services that subclasses use. The
 * reply must be granted and must validate against the request before its token is returned. Every
 * failure leaves as a LocalizedException or an unexpected-error wrapper.
 */
package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleHacks;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Base class for RFC3161 timestamp communication.
 */
public abstract class TimestampProtocolRfc3161Base implements TimestampProtocol {

    protected ServiceFactory sf;

    protected Server server;
    protected GuiProvider gui;
    protected InternetConnector connector;

    @Override
    public void init(ServiceFactory sf, Server server) {
        this.sf = sf;
        this.server = server;

        gui = (GuiProvider) sf.getService(ServiceName.GuiProvider);
        connector = (InternetConnector) sf.getService(ServiceName.InternetConnector);
    }

    @Override
    public TimeStampToken requestTimestamp(ASN1ObjectIdentifier hashType, byte[] digest) throws LocalizedException {
        try {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            // A policy OID is sent only when policyAdd is true, and a null flag counts as false.
            if ((server.isPolicyAdd() != null) && server.isPolicyAdd()) {
                generator.setReqPolicy(new ASN1ObjectIdentifier(server.getPolicyOID()));
            }
            // Asks the server to include its certificate in the token.
            generator.setCertReq(true);

            // No nonce is passed, so the request carries none.
            TimeStampRequest request = generator.generate(hashType, digest, null);
            // The inner TimeStampReq is taken from the request's "req" field and encoded as DER
            // for sending.
            TimeStampReq req = (TimeStampReq) BouncyCastleHacks.getField(request, TimeStampRequest.class, "req");
            TimeStampResponse response = new TimeStampResponse(communicateServer(req.getEncoded(ASN1Encoding.DER)));

            int status = response.getStatus();
            // Both granted and granted-with-modifications are accepted. For status 2 with no text
            // but with fail info 128, the message becomes "2 > 128".
            if ((status != PKIStatus.GRANTED) && (status != PKIStatus.GRANTED_WITH_MODS)) {
                String statusText = response.getStatusString();
                if (statusText == null) {
                    PKIFailureInfo failInfo = response.getFailInfo();
                    if (failInfo == null) {
                        statusText = Integer.toString(status);
                    } else {
                        statusText = Integer.toString(status) + " > " + Integer.toString(failInfo.intValue());
                    }
                }
                throw new LocalizedException("error.timestampServerError", statusText);
            }
            // Checks the token against the request and throws TSPException on a mismatch.
            response.validate(request);

            return response.getTimeStampToken();
        } catch (LocalizedException e) {
            throw e;
        } catch (TSPException e) {
            throw new LocalizedException("error.timestampResponse", e, e.getLocalizedMessage());
        } catch (Throwable t) {
            throw UnexpectedException.makeUnexpectedException(t);
        }
    }

    /**
     * Communicates with the TSA web service.
     * @param request  The TSA request.
     * @return  The response.
     * @throws Exception
     */
    protected abstract byte[] communicateServer(byte[] request) throws Exception;

}
