package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Timestamp protocol handler
 */
public interface TimestampProtocol {

    /**
     * Must be called before requestTimestamp, which relies on the server and services set here.
     */
    public void init(ServiceFactory sf, Server server);

    /**
     * Sends a request to timestamp the digest.
     * @param hashType       The hash algoritm used to compute the digest.
     * @param digest         The digest to be imprinted in the timestamp.
     * @return  The timestamp.
     * @throws LocalizedException On error during elaboration or interaction with the user.
     */
    public TimeStampToken requestTimestamp(ASN1ObjectIdentifier hashType, byte[] digest) throws LocalizedException;

}
