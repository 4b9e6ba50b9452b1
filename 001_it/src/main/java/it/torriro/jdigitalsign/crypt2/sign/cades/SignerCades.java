/*
 * Adds one CAdES signature to the CMS signed data held by a CAdESDocumentHolder. It is either a
 * top-level signer over the document content digest or a countersignature over an existing
 * signer's signature value, chosen by whether the configured signature path is empty. Both
 * branches build a digest source and a duplicate-signer precheck, then call calculateSignature,
 * which dispatches on the handler kind and always calls finish on the handler. The resulting
 * SignerInfo is stored into the CMS and read back as the last entry of the relevant signer store.
 * Signed attributes carry signing-certificate-v2 and an optional signing time; an optional
 * unsigned attribute carries a description and file name header.
 */
package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestCalculatorProvider;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.crypt2.signers.OneTimeSignatureHandler;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.File;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.cms.DefaultCMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;

public class SignerCades implements Signer {

	private final ServiceFactory sf;
	private final CAdESDocumentHolder doc;
	private final CMSSignedDataEx cms;
	private final SignatureParamsCades params;
	
	/**
	 * Pairs the freshly generated ASN.1 SignerInfo with its signer certificate, before it has been
	 * inserted into the CMS structure.
	 */
	private static class SignatureInfo {
		
		public final SignerInfo info;
		public final CertificateEx cert;
		
		private SignatureInfo(
				SignerInfo info,
				CertificateEx cert
				) {
			this.info = info;
			this.cert = cert;
		}
		
	}
	
	/**
	 * Pairs the SignerInformation read back from the CMS after insertion with the certificate that
	 * produced it.
	 */
	private static class SignatureInfoParsed {
		
		public final SignerInformation info;
		public final CertificateEx cert;
		
		private SignatureInfoParsed(
				SignerInformation info,
				CertificateEx cert
				) {
			this.info = info;
			this.cert = cert;
		}
		
	}
	
	
	/**
	 * Runs against the signer certificate before the watcher is notified and before any signing
	 * happens, so a rejected signer never reaches the handler's signing call.
	 */
	private static interface SignaturePrecheck {
		
		public void check(CertificateEx signer) throws LocalizedException;
		
	}

	/**
	 * Rejects a certificate that already appears in the given store. For a top-level signature the
	 * store is the document's signers; for a countersignature it is the parent's countersigners.
	 * So the same certificate may still sign at the other level. An empty store lets any
	 * certificate through.
	 */
	private static class AlreadySignedPrecheck implements SignaturePrecheck {

		private final SignerInformationStore signerinfoStore;
		
		public AlreadySignedPrecheck(SignerInformationStore signerinfoStore) {
			this.signerinfoStore = signerinfoStore;
		}
		
		@Override
		public void check(CertificateEx signer) throws LocalizedException {
			Collection<SignerInformation> infos = signerinfoStore.getSigners();
			for (SignerInformation info : infos) {
				// Matches on the signer identifier, which is built from the certificate's issuer
				// and serial number, as set by the generator builder below.
				if(info.getSID().match(new X509CertificateHolder(signer.getCertStructure()))) {
					throw new LocalizedException("error.alreadySugned");
				}
			}
		}
		
	}
	
	
	/**
	 * The CMS object is taken from the document once, and every later insertion goes into this
	 * same instance.
	 */
	public SignerCades(
			ServiceFactory sf,
			CAdESDocumentHolder doc
			) throws LocalizedException {
		this.sf = sf;
		this.doc = doc;
		this.cms = doc.getCms();
		this.params = new SignatureParamsCades(doc);
	}

	
	@Override
	public int getType() {
		return SignatureType.CADES;
	}
	
	@Override
	public void sign() throws LocalizedException {
		// LocalizedException passes through untouched; any other failure, including errors, is
		// wrapped as an unexpected exception.
		try {
			SignatureInfoParsed info;
			if(params.getSignaturePath().isEmpty()) {
				info = addSignature();
			} else {
				info = addCounterSignature();
			}
			
			// Reached only after the signature was stored, so a failed signing leaves the
			// document's signed flag unchanged.
			doc.setSigned(true);
			doc.processDocumentChanged();
			
			new SignaturePath(params.getSignaturePath(), info.info);
			
		} catch (LocalizedException e) {
			throw e;
		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}
	
	@Override
	public SignatureParamsCades getParams() {
		return this.params;
	}

	
	private SignatureInfoParsed addSignature() throws Exception {
		// The digest of the encapsulated content is already held by the document and is reused
		// rather than recomputed here.
		ContentDigestsHolder digest = doc.getContent().getInfo().getData();
		// Passing the real content type lets the signed-attribute generator emit a content-type
		// attribute that matches the encapsulated content.
		ASN1ObjectIdentifier contentType = cms.getSignedData().getEncapContentInfo().getContentType();
		SignaturePrecheck check = new AlreadySignedPrecheck(cms.getSignerInfos());

		SignatureInfo signatureInfo = calculateSignature(digest, contentType, check);
		
		// A null path tells the CMS helper to add a top-level signer rather than a
		// countersignature.
		cms.addSignature(
				null, 
				params.getAlgorithms().getSignatureHashAlgorFixed(), 
				signatureInfo.info,
				signatureInfo.cert.getCertStructure()
				);
		
		// The new signer is expected to be appended, so the store's last entry is taken as the one
		// just added.
		return new SignatureInfoParsed(
				getLastSignature(cms.getSignerInfos()), 
				signatureInfo.cert);
	}

	private SignatureInfoParsed addCounterSignature() throws Exception {
		SignaturePath path = params.getSignaturePath();
		SignerInformation parentSignature = path.findSignature();
		// A path that resolves to no signature is reported as a user-facing error instead of
		// failing later.
		if(parentSignature == null) {
			throw new LocalizedException("error.parentSignature");
		}
		
		// A countersignature signs the parent's signature bytes, so those bytes become the content
		// that is digested.
		ContentDataChunks data = new ContentDataChunks(parentSignature.getSignature());
		ContentDigestsHolder digest = new ContentDigestsHolder(data);
		SignaturePrecheck check = new AlreadySignedPrecheck(parentSignature.getCounterSignatures());
		
		// A null content type makes the default signed-attribute generator leave out the
		// content-type attribute, as CMS countersignatures require.
		SignatureInfo signatureInfo = calculateSignature(digest, null, check);

		cms.addSignature(
				path.resolvePath(),
				params.getAlgorithms().getSignatureHashAlgorFixed(),
				signatureInfo.info,
				signatureInfo.cert.getCertStructure()
				);

		// The path caches the signature it found, and that object predates the insertion. The
		// parent is looked up again so its countersignature store includes the new entry.
		path.clearCache();
		parentSignature = path.findSignature();
		
		return new SignatureInfoParsed(
				getLastSignature(parentSignature.getCounterSignatures()),
				signatureInfo.cert);
	}
	
	
	
	private SignatureInfo calculateSignature(
			ContentDigestsHolder digest,
			ASN1ObjectIdentifier contentType,
			SignaturePrecheck check
			) throws Exception {
		SignatureHandler signatureHandler = params.getSignatureHandler();
		// The handler is told the chosen algorithms before its certificate or signature is
		// requested.
		signatureHandler.select(params.getAlgorithms());
		SignatureInfo info;
		try {
			if(signatureHandler instanceof OneTimeSignatureHandler) {
				info = calculateSignatureOneTime((OneTimeSignatureHandler) signatureHandler, digest, contentType, check);
			} else if(signatureHandler instanceof CalculatingSignatureHandler) {
				info = calculateSignatureWithCalculatingHandler((CalculatingSignatureHandler) signatureHandler, digest, contentType, check);
			} else {
				// Only the two known handler kinds are supported; any other implementation fails
				// here, and finish still runs.
				throw UnexpectedException.makeUnexpectedException(null);
			}
		}finally {
			// Runs whether signing succeeded or threw, so the handler is always released.
			signatureHandler.finish();
		}
		// Timestamping happens after the handler is finished and is applied to the generated
		// SignerInfo before it is added to the CMS.
		if(params.getTimestampAccount() != null) {
			new CadesTimestamper(sf).timestamp(params.getTimestampAccount(), info.info);
		}
		
		return info;
	}

	/**
	 * Works in two passes for handlers that sign only once. The first generate feeds the
	 * to-be-signed data to a signer that just captures its digest; the handler then signs that
	 * digest. The second generate rebuilds the SignerInfo with a signer that returns the ready
	 * signature. Both passes must produce identical signed attributes for the signature to verify.
	 */
	private SignatureInfo calculateSignatureOneTime(
			OneTimeSignatureHandler handler,
			ContentDigestsHolder digest,
			ASN1ObjectIdentifier contentType,
			SignaturePrecheck check
			) throws Exception {
		CertificateEx certificate = handler.getCertificate();
		
		check.check(certificate);
		
		if(params.getSignatureWatcher() != null) {
			params.getSignatureWatcher().onBeforeSignature(certificate);
		}
		
		Certificate cert = certificate.getCertStructure();
		DigestCalculatorProvider digestCalc = new ContentDigestCalculatorProvider(digest, params.getAlgorithms().isHashAlgorNullParams());
		
		// First step, get content digest and digest of the signatures
		FetchDigestContentSigner fetchSigner = new FetchDigestContentSigner(params.getAlgorithms());
		
		SignerInfoGenerator generator = setupSignerInfoGenerator(cert, digestCalc, fetchSigner);
		generator.generate(contentType);
		
		// Sign digest with the handler
		byte[] signature = handler.signDigest(fetchSigner.fetchDigest().digest());
		
		// Add signature to SignerInfo
		SignatureReadyContentSigner calcSigner = new SignatureReadyContentSigner(params.getAlgorithms().getSignatureAlgor(), signature);
		
		generator = setupSignerInfoGenerator(cert, digestCalc, calcSigner);
		return new SignatureInfo(generator.generate(contentType), certificate);
	}
	
	/**
	 * The handler's signature object is wrapped as a content signer, so the signature is computed
	 * within a single generate call.
	 */
	private SignatureInfo calculateSignatureWithCalculatingHandler(
			CalculatingSignatureHandler handler,
			ContentDigestsHolder digest,
			ASN1ObjectIdentifier contentType,
			SignaturePrecheck check
			) throws Exception {
		CertificateEx certificate = handler.getCertificate();
		
		check.check(certificate);
		
		if(params.getSignatureWatcher() != null) {
			params.getSignatureWatcher().onBeforeSignature(certificate);
		}
		
		Certificate cert = certificate.getCertStructure();
		DigestCalculatorProvider digestCalc = new ContentDigestCalculatorProvider(digest, params.getAlgorithms().isHashAlgorNullParams());

		SignatureContentSigner signer = new SignatureContentSigner(params.getAlgorithms(), handler.getSignature());
		SignerInfoGenerator generator = setupSignerInfoGenerator(cert, digestCalc, signer);
		
		return new SignatureInfo(generator.generate(contentType), certificate);
	}
	
	
	private SignerInfoGenerator setupSignerInfoGenerator(
			Certificate cert,
			DigestCalculatorProvider digester,
			ContentSigner signer) throws Exception {
		
		// Keyed by attribute type, so adding a second attribute of the same type replaces the
		// first.
		Hashtable<ASN1ObjectIdentifier, Attribute> signedAttributes = new Hashtable<>();
		
		//signing-certificate-v2
		addAttribute(signedAttributes, setupEssV2(cert));
		
		//sign time
		if(params.getSigningTime() != null) {
			Attribute signingTime = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(params.getSigningTime())));
			addAttribute(signedAttributes, signingTime);
		}
		
		// Signing time is kept only when the params give one. Otherwise the default generator's
		// clock-based time is removed, which also keeps both one-time passes identical.
		DefaultSignedAttributeTableGenerator signedAttributeGenerator = new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttributes)) {
			
			@Override
	        protected Hashtable createStandardAttributeTable(Map parameters)
	        {
	            Hashtable attributes = super.createStandardAttributeTable(parameters);
	            
	            if(SignerCades.this.params.getSigningTime() == null) {
	                attributes.remove(CMSAttributes.signingTime);
	            }
	            
	            return attributes;
	        }
			
		};
		
		//unstructured info attribute
		Hashtable<ASN1ObjectIdentifier, Attribute> unsignedAttributes = new Hashtable<>();
		// Builds a semicolon-separated header. With description "a;b" and file name "/x/doc.pdf"
		// the value is "PKCS7-File-HeaderDescription=a,b;Filename=doc.pdf;". Semicolons inside
		// values become commas so they cannot split fields, and only the last path component of
		// the file name is kept.
		if(params.getFileName() != null || params.getDescription() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("PKCS7-File-Header");
            if(params.getDescription() != null) {
                sb.append("Description=").append(params.getDescription().replace(';', ',')).append(";");
            }
            if(params.getFileName() != null) {
                sb.append("Filename=").append(new File(params.getFileName()).getName().replace(';', ','));
            }
            sb.append(";");
			
			addAttribute(unsignedAttributes, 
					new Attribute(
							PKCSObjectIdentifiers.pkcs_9_at_unstructuredName,
							new DERSet(new DERIA5String(sb.toString()))
							)
					);
			
		}
		
		// Stays null when there are no unsigned attributes.
		CMSAttributeTableGenerator unsignedAttributesGenerator = null;
		if(unsignedAttributes != null && unsignedAttributes.size() != 0) {
			unsignedAttributesGenerator = new SimpleAttributeTableGenerator(new AttributeTable(unsignedAttributes));
		}
		
		//setup the generator
		CMSSignatureEncryptionAlgorithmFinder sigEncAlgFinder = new DefaultCMSSignatureEncryptionAlgorithmFinder();
		
		SignerInfoGeneratorBuilder genBuilder = new SignerInfoGeneratorBuilder(digester, sigEncAlgFinder);
		genBuilder
			.setSignedAttributeGenerator(signedAttributeGenerator)
			.setUnsignedAttributeGenerator(unsignedAttributesGenerator);
		
		// Building with the certificate holder makes the signer identifier the certificate's
		// issuer and serial number.
		return genBuilder.build(signer, new X509CertificateHolder(cert));
	}
	
	
	/**
	 * Hashes the DER certificate with the signature hash algorithm through the BC provider. The
	 * hash is paired with the issuer name and serial number in a single ESSCertIDv2.
	 */
	private Attribute setupEssV2(Certificate cert) throws Exception {
		AlgorithmIdentifier hashAlgor = params.getAlgorithms().getSignatureHashAlgor();
		MessageDigest certmd = MessageDigest.getInstance(hashAlgor.getAlgorithm().getId(), "BC");
		byte[] certHash = certmd.digest(cert.getEncoded("DER"));
		
		GeneralNames issuerGn = new GeneralNames(new GeneralName(X500Name.getInstance(cert.getIssuer())));
		
		ESSCertIDv2 certIdV2 = new ESSCertIDv2(hashAlgor, certHash, new IssuerSerial(issuerGn, cert.getSerialNumber()));
		
		SigningCertificateV2 signCertV2 = new SigningCertificateV2(new ESSCertIDv2[] {certIdV2});
		
		return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signCertV2));
	}
	
	
	private static void addAttribute(Hashtable<ASN1ObjectIdentifier, Attribute> attributes, Attribute attribute) throws Exception {
		attributes.put(attribute.getAttrType(), attribute);
	}
	
	@SuppressWarnings("unchecked")
	private static SignerInformation getLastSignature(SignerInformationStore signerinfoStore) {
		List<SignerInformation> signerinfos = (List<SignerInformation>) signerinfoStore.getSigners();
		return signerinfos.get(signerinfos.size() - 1);
	}
	
}
