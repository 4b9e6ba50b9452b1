/*
 * Turns each certificate of the context into a result record of labeled properties: version,
 * serial, algorithms, hex public key, SHA-1 thumbprint, validity, a usage class, trust level,
 * subject and issuer names in parsed and raw form, every extension, and the Base64 encoding.
 * prepareVerify takes the context and its shared result list. processVerify then runs
 * parseCertificate per certificate and appends what it returns. Names go through CertNameParser,
 * and extensions go through a parser looked up by OID. A certificate whose parsing throws is
 * logged and left out, so the result can hold fewer entries than the input.
 */
package it.torriro.jdigitalsign.crypt2.verify.certparse;

import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.schema.verify.Certificate;
import it.torriro.jdigitalsign.schema.verify.Certificates;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.XmlTime;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertparseVerifier extends Verifier {

	private static final Logger logger = LoggerFactory.getLogger(CertparseVerifier.class);

	/**
	 * Set by prepareVerify; processVerify needs it set first.
	 */
	private CertparseVerifyContext context;
	/**
	 * The same Certificates object the context hands out, so records added here are read back
	 * through the context.
	 */
	private Certificates result;

	public CertparseVerifier(VerifyContexts contexts) {
		super(contexts);
	}

	@Override
	protected void prepareVerify() throws LocalizedException {
		super.prepareVerify();
		this.context = contexts.getContext(CertparseVerifyContext.class);
		this.result = context.getResult();
	}

	@Override
	protected void processVerify() throws LocalizedException {
		for (CertificateEx cert : context.getCertificates()) {
			// The catch is per certificate, so one failure does not stop the others.
			try {
				Certificate certResult = parseCertificate(cert);
				this.result.getCertificate().add(certResult);
			} catch (Exception e) {
				logger.error("unable to parse certificate", e);
			}
		}
	}

	private Certificate parseCertificate(CertificateEx certificate) throws Exception {
		Certificate result = Verifier.of.createCertificate();
		result.setCertid(certificate.getId().toString());

		PropertiesBuilder builder = new PropertiesBuilder();
		builder.addSimpleProperty("cert.version", Integer.toString(certificate.getVersion()));
		builder.addSimpleProperty("cert.serial", certificate.getSerialNumber());
		builder.addSimpleProperty("cert.sigantureAlgor",
				BouncyCastleUtils.getSignatureAlgName(certificate.getSigAlgOID()));

		PublicKey pubkey = certificate.getPublicKey();
		SubjectPublicKeyInfo spki = certificate.getCertStructure().getSubjectPublicKeyInfo();
		byte[] pubkeyBytes = spki.getPublicKeyData().getBytes();
		// Bit length is computed only for RSA keys. For RSA the label is, for example, "RSA
		// (2048)"; other key types get the bare algorithm name.
		int bits = 0;
		if (pubkey instanceof RSAPublicKey) {
			bits = ((RSAPublicKey) pubkey).getModulus().bitLength();
		}
		String pubkeyAlgor = pubkey.getAlgorithm();
		if (bits != 0) {
			pubkeyAlgor = pubkeyAlgor + " (" + Integer.toString(bits) + ")";
		}

		builder.addSimpleProperty("cert.pubKey", new String(Hex.encode(pubkeyBytes)));
		builder.addComplexProperty("cert.pubKeyAlgor", spki.getAlgorithm().getAlgorithm().getId(), pubkeyAlgor);

		// Needs the "BC" provider registered; otherwise getInstance throws and processVerify skips
		// the whole certificate.
		MessageDigest md = MessageDigest.getInstance("SHA-1", "BC");
		// The DER encoding is reused below for the Base64 "cert.content" property, so it is
		// fetched once.
		byte[] content = certificate.getEncoded();
		byte[] thumbprint = md.digest(content);

		builder.addSimpleProperty("cert.thumbprintAlgor", md.getAlgorithm());
		builder.addSimpleProperty("cert.thumbprint", new String(Hex.encode(thumbprint)));

		XmlTime time;
		time = new XmlTime(certificate.getNotBefore());
		builder.addComplexProperty("cert.validFrom", time.getXml(), time.getLocaleString());

		time = new XmlTime(certificate.getNotAfter());
		builder.addComplexProperty("cert.validTo", time.getXml(), time.getLocaleString());

		final boolean[] ku = certificate.getKeyUsage();
		// Usage class by priority: keyEncipherment, then keyCertSign or cRLSign, then
		// nonRepudiation or digitalSignature. A key with both digitalSignature and keyEncipherment
		// is "encrypt". A missing extension, or none of these bits, also leaves "encrypt".
		String keyUsage = "encrypt";
		if (ku != null) {
			if (ku[KeyUsage.keyEncipherment.getBit()]) {
				keyUsage = "encrypt";
			} else if (ku[KeyUsage.keyCertSign.getBit()] || ku[KeyUsage.cRLSign.getBit()]) {
				keyUsage = "certsign";
			} else if (ku[KeyUsage.nonRepudiation.getBit()] || ku[KeyUsage.digitalSignature.getBit()]) {
				keyUsage = "sign";
			}
		}

		// The class string also builds the localization key, for example "parsedku.sign".
		builder.addComplexProperty("cert.type", keyUsage, LocalizationRes.getString("parsedku." + keyUsage));

		final CertTrustLevel trustLevel = certificate.getTrustLevel();
		builder.addComplexProperty("cert.trustLevel", trustLevel.name(), trustLevel.localizedName());

		TBSCertificate cert = certificate.getCertStructure().getTBSCertificate();
		// Both parsers receive this certificate's extensions, so the subject parser can still
		// switch to issuer formatting when they grant certificate or CRL signing.
		parseName(new CertNameParser(cert.getSubject(), cert.getExtensions(), false), "cert.subject", builder);
		parseName(new CertNameParser(cert.getIssuer(), cert.getExtensions(), true), "cert.issuer", builder);

		dumpExtensions(builder, certificate);

		builder.addRawSimpleProperty("cert.content", new String(Base64.encode(content)));

		result.setProperties(builder.build());
		return result;
	}

	private void parseName(CertNameParser parser, String caption, PropertiesBuilder parentBuilder) {
		// The list header is the formatted name from parse(), which must run before getParsed() is
		// read on the next line.
		PropertiesBuilder parsedBuilder = parentBuilder.addPropertyList(caption + ".parsed", parser.parse());
		// Pieces come from a HashMap, so their order is not fixed.
		for (Map.Entry<CertNameParser.NamePiece, String> parsed : parser.getParsed().entrySet()) {
			parsedBuilder.addSimpleProperty("cert." + parsed.getKey().name(), parsed.getValue());
		}

		PropertiesBuilder nameBuilder = parentBuilder.addPropertyList(caption, parser.getXname());
		X500NameStyle style = BCStyle.INSTANCE;
		// Unlike the parser's map, this lists every attribute value, repeats included. Each is
		// labeled with the BCStyle display name, or with the dotted OID when BCStyle has none.
		for (RDN rdn : parser.getXname().getRDNs()) {
			for (AttributeTypeAndValue value : rdn.getTypesAndValues()) {
				ASN1ObjectIdentifier oid = value.getType();
				String title = style.oidToDisplayName(oid);
				if (title == null) {
					title = oid.getId();
				}
				nameBuilder.addRawSimpleProperty(title, value.getValue());
			}
		}
	}

	private void dumpExtensions(PropertiesBuilder builder, CertificateEx certificate) {
		PropertiesBuilder extBuilder = builder.addPropertyList("cert.extensions", null);
		Extensions extensions = CertificateEx.getExtensions(certificate
				.getCertStructure().getTBSCertificate()
				.getExtensions());

		@SuppressWarnings("unchecked")
		Enumeration<ASN1ObjectIdentifier> oids = extensions.oids();
		while (oids.hasMoreElements()) {
			ASN1ObjectIdentifier oid = oids.nextElement();
			Extension extension = extensions.getExtension(oid);

			// Every extension gets an entry: a null value when no parser exists for its OID, the
			// parsed text on success, and the localized error text when parsing throws. The loop
			// carries on after a failure.
			final String oidName = BouncyCastleUtils.getKnownOidName(oid, true);
			try {
				ExtensionParsers.ExtensionParser parser = ExtensionParsers.getParser(oid.getId());
				String parsed = null;
				if (parser != null) {
					ASN1Encodable value = extension.getParsedValue();
					parsed = parser.parse(value);
				}
				extBuilder.addRawSimpleProperty(oidName, parsed);
			} catch (Exception e) {
				logger.warn("failed to parse extension", e);
				extBuilder.addRawSimpleProperty(oidName,
						LocalizationRes.getString("certext.error"));
			}
		}
	}

}
