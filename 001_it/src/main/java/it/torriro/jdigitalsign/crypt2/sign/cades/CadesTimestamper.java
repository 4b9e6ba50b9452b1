package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.net.timestamp.HashType;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocol;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolFactory;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleHacks;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Adds a signature timestamp (CAdES-T) to a SignerInfo: a TSA token over the signature value,
 * as unsigned attribute of the SignerInfo itself.
 */
public class CadesTimestamper {

	private final ServiceFactory sf;

	public CadesTimestamper(ServiceFactory sf) {
		this.sf = sf;
	}

	public void timestamp(Server account, SignerInfo info) throws LocalizedException {
		try {
			TimestampProtocolType protocolType = TimestampProtocolType.getProtocolByOption(account.getProto(), true);
			TimestampProtocol protocol = TimestampProtocolFactory.getHandler(protocolType);
			protocol.init(sf, account);
			ASN1ObjectIdentifier hashType = HashType.getTypeByOption(account.getHash()).getOid();
			byte[] digest = MessageDigest.getInstance(hashType.getId(), "BC").digest(info.getEncryptedDigest().getOctets());
			TimeStampToken token = protocol.requestTimestamp(hashType, digest);

			ASN1EncodableVector attributes = new ASN1EncodableVector();
			ASN1Set unsigned = info.getUnauthenticatedAttributes();
			for (int i = 0; unsigned != null && i < unsigned.size(); i++) {
				attributes.add(unsigned.getObjectAt(i));
			}
			attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
					new DERSet(token.toCMSSignedData().toASN1Structure())));
			BouncyCastleHacks.setField(info, SignerInfo.class, "unauthenticatedAttributes", new DLSet(attributes));
		} catch (Exception e) {
			if (e instanceof LocalizedException) {
				throw (LocalizedException) e;
			}
			throw new LocalizedException("error.addTimestamp", e);
		}
	}

}
