/*
 * Supplies xades4j with timestamp tokens for the T profile. For each request it resolves the
 * account's protocol, initializes it with the service factory and account, digests the input with
 * the hash OID fixed at construction, and requests a token. It returns the token's DER-encoded CMS
 * structure together with its generation time; any failure is wrapped as
 * TimeStampTokenGenerationException.
 */
package it.torriro.jdigitalsign.crypt2.sign.xades;

import it.torriro.jdigitalsign.net.timestamp.TimestampProtocol;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolFactory;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampToken;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.providers.TimeStampTokenProvider;

public class XadesTimeStampTokenProvider implements TimeStampTokenProvider {

	private final ServiceFactory sf;
	private final Server account;
	private final ASN1ObjectIdentifier hashType;
	
	public XadesTimeStampTokenProvider(
		ServiceFactory sf,
		Server account,
		ASN1ObjectIdentifier hashType
	) {
		this.sf = sf;
		this.account = account;
		this.hashType = hashType;
	}

	/**
	 * digestAlgUri is not consulted; the digest always uses hashType, which SignerXades also turns
	 * into the timestamp digest URI.
	 */
	public TimeStampTokenRes getTimeStampToken(byte[] tsDigestInput, String digestAlgUri) throws TimeStampTokenGenerationException {
		try {
			TimestampProtocolType protocolType = TimestampProtocolType.getProtocolByOption(account.getProto(), true);
			TimestampProtocol protocol = TimestampProtocolFactory.getHandler(protocolType);
			// A fresh protocol handler is resolved and initialized on every call, so no connection
			// state is kept between tokens.
			protocol.init(sf, account);
			MessageDigest md = MessageDigest.getInstance(hashType.getId(), "BC");
			TimeStampToken token = protocol.requestTimestamp(hashType, md.digest(tsDigestInput));
			// The token is re-encoded as DER CMS SignedData, and its gen time is returned
			// alongside as the timestamp's time.
			return new TimeStampTokenRes(token.toCMSSignedData().toASN1Structure().getEncoded("DER"), token.getTimeStampInfo().getGenTime());
		} catch (Exception e) {
			throw new TimeStampTokenGenerationException(e.getLocalizedMessage(), e);
		}
	}

}
