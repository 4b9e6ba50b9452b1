/*
 * Requests a timestamp token for a P7x document and attaches it to that document. The server
 * account in the params decides the protocol, the hash algorithm and the handler setup, so the
 * account must be set through getParams() before timestamp() runs. timestamp() resolves and
 * initialises the protocol handler, has the document compute the digest over its content, sends
 * the request, stores the returned token as CMS signed data and then notifies the holder of the
 * change.
 */
package it.torriro.jdigitalsign.crypt2.timestamp;

import it.torriro.jdigitalsign.crypt2.doc.P7xDocumentHolder;
import it.torriro.jdigitalsign.net.timestamp.HashType;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocol;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolFactory;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampToken;

public class P7xTimestamper implements Timestamper
{
    private final ServiceFactory sf;
    private final P7xDocumentHolder p7x;
    private final TimestampParams params;
    public P7xTimestamper(ServiceFactory sf, P7xDocumentHolder p7x) {
        super();
        this.sf = sf;
        this.p7x = p7x;
        // The params are created once and share this document holder, so callers configure this
        // same instance.
        this.params = new TimestampParams(p7x);
    }

    @Override
    public TimestampParams getParams() {
        return params;
    }

    @Override
    public void timestamp() throws LocalizedException {
        try {
            final Server account = params.getTimestampAccount();
            final TimestampProtocolType protocolType = TimestampProtocolType.getProtocolByOption(account.getProto(), true);
            final TimestampProtocol protocol = TimestampProtocolFactory.getHandler(protocolType);
            protocol.init(sf, account);
            final ASN1ObjectIdentifier hashType = HashType.getTypeByOption(account.getHash()).getOid();
            final byte[] digest = p7x.getP7x().getDigestForNewTimestamp(hashType, p7x.getContent().getInfo().getData());
            // ask timestamp
            final TimeStampToken token = protocol.requestTimestamp(hashType, digest);
            // add to attached document timestamp
            p7x.getP7x().addTimestamp(token.toCMSSignedData().toASN1Structure());
            p7x.processDocumentChanged();
        } catch(Exception e) {
            // LocalizedException passes through unchanged; any other failure, such as a
            // NullPointerException from an unset account, is wrapped under the key
            // "error.addTimestamp".
            if(e instanceof LocalizedException) {
                throw (LocalizedException)e;
            }
            throw new LocalizedException("error.addTimestamp", e);
        }
    }
}
