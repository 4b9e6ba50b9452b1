/*
 * Translates between XML signature algorithm URIs and BouncyCastle ASN.1 object identifiers for
 * digest and signature algorithms. The static block registers each pair once through addAlgorithm,
 * which fills a forward map and a reverse map so the two lookups stay symmetric. Lookup by URI
 * returns null for an unregistered algorithm, while lookup by identifier throws a
 * LocalizedException carrying the identifier's dotted text.
 */
package it.torriro.jdigitalsign.utils;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public abstract class XadesUtils {

	private static final Map<String, ASN1ObjectIdentifier> XADES_TO_ASN1 = new HashMap<String, ASN1ObjectIdentifier>();
	private static final Map<ASN1ObjectIdentifier, String> ASN1_TO_XADES = new HashMap<ASN1ObjectIdentifier, String>();

	static {
		// digest
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#md5",
				PKCSObjectIdentifiers.md5);
		addAlgorithm("http://www.w3.org/2001/04/xmlenc#ripemd160",
				TeleTrusTObjectIdentifiers.ripemd160);
		addAlgorithm("http://www.w3.org/2000/09/xmldsig#sha1",
				OIWObjectIdentifiers.idSHA1);
		addAlgorithm("http://www.w3.org/2001/04/xmlenc#sha256",
				NISTObjectIdentifiers.id_sha256);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#sha384",
				NISTObjectIdentifiers.id_sha384);
		addAlgorithm("http://www.w3.org/2001/04/xmlenc#sha512",
				NISTObjectIdentifiers.id_sha512);

		// digest+encrypt (signature)
		addAlgorithm("http://www.w3.org/2000/09/xmldsig#dsa-sha1",
				X9ObjectIdentifiers.id_dsa_with_sha1);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-md5",
				PKCSObjectIdentifiers.md5WithRSAEncryption);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160",
				TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160);
		addAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1",
				PKCSObjectIdentifiers.sha1WithRSAEncryption);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
				PKCSObjectIdentifiers.sha256WithRSAEncryption);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384",
				PKCSObjectIdentifiers.sha384WithRSAEncryption);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512",
				PKCSObjectIdentifiers.sha512WithRSAEncryption);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1",
				X9ObjectIdentifiers.ecdsa_with_SHA1);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256",
				X9ObjectIdentifiers.ecdsa_with_SHA256);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384",
				X9ObjectIdentifiers.ecdsa_with_SHA384);
		addAlgorithm("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512",
				X9ObjectIdentifiers.ecdsa_with_SHA512);
	}

	/**
	 * Each URI and each identifier is registered once, so the two maps are exact inverses;
	 * registering either key again would overwrite only that map's entry.
	 */
	private static void addAlgorithm(String xml, ASN1ObjectIdentifier asn1) {
		XADES_TO_ASN1.put(xml, asn1);
		ASN1_TO_XADES.put(asn1, xml);
	}

	/**
	 * Returns null for a URI that is not registered, so callers must check the result before use.
	 */
	public static ASN1ObjectIdentifier xadesToAsn(String xmlAlgor) {
		return XADES_TO_ASN1.get(xmlAlgor);
	}

	public static String asnToXades(ASN1ObjectIdentifier algor)
			throws LocalizedException {
		// Unlike xadesToAsn, an unknown identifier is an error: the message key gets the dotted
		// OID string as its argument.
		String id = ASN1_TO_XADES.get(algor);
		if (id == null) {
			throw new LocalizedException("error.unsupportedXadesAlgor",
					algor.getId());
		}
		return id;
	}

}
