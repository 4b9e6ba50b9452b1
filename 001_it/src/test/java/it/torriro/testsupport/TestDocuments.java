package it.torriro.testsupport;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.cert.jcajce.JcaCertStore;

import it.torriro.jdigitalsign.crypt2.doc.AutomaticDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.P7xDocumentHolder;
import it.torriro.jdigitalsign.crypt2.p7x.P7xFormat;
import it.torriro.stubs.net.TimestampServer;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.DocumentSaveOptions;
import it.torriro.jdigitalsign.crypt2.doc.PAdESDocumentParser;
import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.pades.Rect;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignatureParamsPades;
import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.testsupport.TestCerts.KeyCert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigner;
import xades4j.providers.impl.DirectKeyingDataProvider;

/**
 * Signed documents made with a test CA (BouncyCastle): a CA, signers it issues, and CAdES signatures with
 * attached or detached content, more signers and countersignatures; enveloped XAdES (xades4j); PDFs signed by
 * the program's SignerPades with a test signature handler.
 */
public final class TestDocuments {

	private static final long DAY = 86400000L;
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	/** The test CA: a self-signed root that issues signer certificates. */
	public final KeyCert ca;

	public TestDocuments(String caName) throws Exception {
		TestCerts.addBouncyCastle();
		KeyPair keys = newKeys();
		X500Name name = new X500Name("CN=" + caName + ",O=Test,C=IT");
		long now = System.currentTimeMillis();
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(SERIAL.incrementAndGet()),
				new Date(now - DAY), new Date(now + 3650 * DAY), name, keys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		builder.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(keys.getPublic()));
		this.ca = new KeyCert(keys, sign(builder, keys));
	}

	/** A signer certificate (nonRepudiation) the CA issues, valid from a day ago for a year. */
	public KeyCert signer(String cn) throws Exception {
		long now = System.currentTimeMillis();
		return signer(cn, new Date(now - DAY), new Date(now + 365 * DAY));
	}

	public KeyCert signer(String cn, Date notBefore, Date notAfter) throws Exception {
		return issue(cn, notBefore, notAfter, KeyUsage.nonRepudiation | KeyUsage.digitalSignature, null);
	}

	/** A time-stamping authority the CA certifies (extended key usage timeStamping, critical), not started. */
	public TimestampServer tsa(String cn) throws Exception {
		long now = System.currentTimeMillis();
		KeyCert tsa = issue(cn, new Date(now - DAY), new Date(now + 365 * DAY), KeyUsage.digitalSignature, KeyPurposeId.id_kp_timeStamping);
		return new TimestampServer(tsa.keys.getPrivate(), new JcaX509CertificateConverter().getCertificate(tsa.cert));
	}

	private KeyCert issue(String cn, Date notBefore, Date notAfter, int keyUsage, KeyPurposeId extendedKeyUsage) throws Exception {
		KeyPair keys = newKeys();
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca.cert.getSubject(), BigInteger.valueOf(SERIAL.incrementAndGet()),
				notBefore, notAfter, new X500Name("CN=" + cn + ",O=Test,C=IT"), keys.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		if (extendedKeyUsage != null)
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(extendedKeyUsage));
		builder.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(keys.getPublic()));
		builder.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca.cert));
		return new KeyCert(keys, sign(builder, ca.keys));
	}

	/**
	 * A CAdES-BES signature (signing certificate v2, SHA-256 with RSA) of the content by each signer, in one CMS
	 */
	public static byte[] cades(byte[] content, boolean attached, KeyCert... signers) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		List<X509CertificateHolder> certs = new ArrayList<>();
		for (KeyCert signer : signers) {
			gen.addSignerInfoGenerator(signerInfo(signer));
			certs.add(signer.cert);
		}
		gen.addCertificates(new JcaCertStore(certs));
		return gen.generate(new CMSProcessableByteArray(content), attached).getEncoded();
	}

	/** An attached CAdES-BES signature whose signer is named by its subject key identifier, its certificate attached. */
	public static byte[] cadesBySubjectKeyId(byte[] content, KeyCert signer) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(signerInfo(signer, true));
		gen.addCertificate(signer.cert);
		return gen.generate(new CMSProcessableByteArray(content), true).getEncoded();
	}

	/** An attached CAdES-BES signature without the signing time attribute, of which the verifier warns. */
	public static byte[] cadesWithoutSigningTime(byte[] content, KeyCert signer) throws Exception {
		SignerInfoGenerator withTime = signerInfo(signer);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new SignerInfoGenerator(withTime,
				parameters -> withTime.getSignedAttributeTableGenerator().getAttributes(parameters).remove(CMSAttributes.signingTime), null));
		gen.addCertificate(signer.cert);
		return gen.generate(new CMSProcessableByteArray(content), true).getEncoded();
	}

	/** The CMS with the first signature countersigned by the given signer. */
	public static byte[] countersign(byte[] cms, KeyCert by) throws Exception {
		CMSSignedData signed = new CMSSignedData(cms);
		List<SignerInformation> signers = new ArrayList<>(signed.getSignerInfos().getSigners());
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(signerInfo(by));
		SignerInformationStore counter = gen.generateCounterSigners(signers.get(0));
		signers.set(0, SignerInformation.addCounterSigners(signers.get(0), counter));
		signed = CMSSignedData.replaceSigners(signed, new SignerInformationStore(signers));
		@SuppressWarnings("unchecked")
		Store<X509CertificateHolder> old = signed.getCertificates();
		List<X509CertificateHolder> certs = new ArrayList<>(old.getMatches(null));
		certs.add(by.cert);
		return CMSSignedData.replaceCertificatesAndCRLs(signed, new JcaCertStore(certs), null, null).getEncoded();
	}

	/** With the signing certificate v2 attribute CAdES-BES asks for. */
	/** An enveloped XAdES-BES signature (xades4j) of the XML document by the signer. */
	public static byte[] xades(String xml, KeyCert signer) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(signer.cert);
		XadesSigner xades = new XadesBesSigningProfile(new DirectKeyingDataProvider(cert, signer.keys.getPrivate())).newSigner();
		xades.sign(new SignedDataObjects(new DataObjectReference("").withTransform(new EnvelopedSignatureTransform())), doc.getDocumentElement());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/** The PDF signed (PAdES) by the program's SignerPades, with the signer's key in a test signature handler. */
	public static byte[] pades(ServiceFactory sf, byte[] pdf, KeyCert signer) throws Exception {
		DocumentHolder doc = DocumentHolderFactory.create(sf, new PAdESDocumentParser(sf).parseFromBuffer(pdf));
		Signer pades = doc.createSigner(SignatureType.PADES);
		((SignatureParamsPades) pades.getParams()).setArea(new Rect(0, 0, 0, 0));
		pades.getParams().setSignatureAlgor(PKCSObjectIdentifiers.sha256WithRSAEncryption);
		pades.getParams().setSignatureHandler(new KeySignatureHandler(signer));
		pades.sign();
		return doc.getBytes(new DocumentSaveOptions());
	}

	/**
	 * The content with one timestamp, saved in the given P7x format as the program saves it (P7xDocumentHolder);
	 * the token is asked for as P7xTimestamper.timestamp asks, and answered by the TSA stand-in
	 *
	 * @return the file written: a detached format writes the token beside the content file
	 */
	public static File p7x(ServiceFactory sf, File content, TimestampServer tsa, P7xFormat format, File file) throws Exception {
		DocumentHolder doc = DocumentHolderFactory.create(sf, new AutomaticDocumentParser(sf).parseFromFile(content, null));
		P7xDocumentHolder p7x = new P7xDocumentHolder(sf, doc);
		byte[] digest = p7x.getP7x().getDigestForNewTimestamp(NISTObjectIdentifiers.id_sha256, doc.getInfo().getData());
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		request.setCertReq(true);
		TimeStampResponse response = tsa.respond(request.generate(NISTObjectIdentifiers.id_sha256, digest).getEncoded());
		p7x.getP7x().addTimestamp(response.getTimeStampToken().toCMSSignedData().toASN1Structure());
		p7x.setFormat(format);
		p7x.saveToFile(file, new DocumentSaveOptions());
		return file;
	}

	/** A one-page PDF with a line of text. */
	public static byte[] pdf(String text) {
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			null,
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		String stream = "BT /F1 12 Tf 72 770 Td (" + text + ") Tj ET";
		objects[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A signature handler over a key in memory, in place of the smartcard's (SunPkcs11SignerService). */
	public static class KeySignatureHandler implements CalculatingSignatureHandler {
		private final KeyCert key;
		private Signature signature;

		public KeySignatureHandler(KeyCert key) {
			this.key = key;
		}

		@Override
		public void select(AlgorithmsHolder alg) throws LocalizedException {
			try {
				signature = Signature.getInstance("SHA256withRSA", "BC");
				signature.initSign(key.keys.getPrivate());
			} catch (Exception e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}

		@Override
		public void finish() {
		}

		@Override
		public CertificateEx getCertificate() {
			try {
				return new CertificateEx(key.cert.getEncoded());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Signature getSignature() {
			return signature;
		}
	}

	private static SignerInfoGenerator signerInfo(KeyCert signer) throws Exception {
		return signerInfo(signer, false);
	}

	/** @param bySubjectKeyId	whether the signer is named by its subject key identifier (else by issuer and serial) */
	private static SignerInfoGenerator signerInfo(KeyCert signer, boolean bySubjectKeyId) throws Exception {
		byte[] certHash = MessageDigest.getInstance("SHA-256").digest(signer.cert.getEncoded());
		AttributeTable signingCertificate = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
				new DERSet(new SigningCertificateV2(new ESSCertIDv2(certHash)))));
		JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signingCertificate));
		ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(signer.keys.getPrivate());
		return bySubjectKeyId ? builder.build(contentSigner, SubjectKeyIdentifier.fromExtensions(signer.cert.getExtensions()).getKeyIdentifier())
				: builder.build(contentSigner, signer.cert);
	}

	private static KeyPair newKeys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair();
	}

	private static X509CertificateHolder sign(JcaX509v3CertificateBuilder builder, KeyPair issuer) throws Exception {
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(issuer.getPrivate()));
	}
}
