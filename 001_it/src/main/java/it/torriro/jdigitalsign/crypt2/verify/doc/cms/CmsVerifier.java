/*
 * Verifies a CMS signed or enveloped document and fills a Cades result record. prepareVerify must
 * run first: it fixes the check time, reads the parsed CMS structure and recipients from the
 * document, builds a certificate store from the embedded and originator certificates layered on
 * the managed stores, and creates a single certificate verifier bound to that store. processVerify
 * then checks signers, recipients, attached certificates and inner content in that order. The
 * signer, recipient and content outcomes are merged into the overall result. All certificate
 * checks reuse the one certificate verifier, which gets a fresh data context for each certificate.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.sign.cades.ParsedRecipient;
import it.torriro.jdigitalsign.crypt2.sign.cades.ParsedRecipients;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStore;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreCollectionEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.ResultCollector;
import it.torriro.jdigitalsign.crypt2.verify.ValidationsBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Cades;
import it.torriro.jdigitalsign.schema.verify.Certref;
import it.torriro.jdigitalsign.schema.verify.Certrefs;
import it.torriro.jdigitalsign.schema.verify.Recipient;
import it.torriro.jdigitalsign.schema.verify.Recipients;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.Signatures;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.utils.ExceptionUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cms.SignerInformation;

public class CmsVerifier extends Verifier
{

	/**
	 * Shared with the factory, which links its Cades record into the document result before
	 * verification runs.
	 */
	private CmsVerifyContext context;
	private Cades result;
	private DocumentInfo document;
	private CMSSignedDataEx cms;
	private ParsedRecipients parsedRecipients;


	/**
	 * Each certificate from the CMS or from recipient originators appears here once, as the
	 * instance returned by the attached store.
	 */
	private List<CertificateEx> attachedCertificates;
	private BaseStoreEx verifyStore;
	private Verifier certificateVerifier;
	public CmsVerifier(VerifyContexts contexts)
	{
		super(contexts);
	}
	
	/**
	 * Expects a CmsVerifyContext and a GlobalContext in the contexts. When no time was given, the
	 * global "now" is stored back into the context, so signatures, certificates and inner content
	 * are all checked against that same instant.
	 */
	@Override
	protected void prepareVerify() throws LocalizedException
	{
		super.prepareVerify();
		
		context = contexts.getContext(CmsVerifyContext.class);
		GlobalContext global = contexts.getContext(GlobalContext.class);
		// adjust time option
		if (context.getTime()==null)
		{
			context.setTime(global.getGlobalOptions().getNow());
		}
		
		document = context.getDocument();
		// Reads the parsed CMS object that document parsing stored as a property, rather than
		// parsing the content again.
		cms = (CMSSignedDataEx) document.getProperty(PropertyType.CMS_SIGNED_DATA);
		

		parsedRecipients = ParsedRecipients.getInstance(sf, document, global);
		
		// builds response structure
		result = context.getResult();

		// The order matters: the certificate verifier is built on verifyStore, which only exists
		// once initCertStores has run.
		initCertStores();
		certificateVerifier = CertVerifierFactory.buildVerifier(sf, verifyStore, contexts.getContext(GlobalContext.class));

	}

	/**
	 * Sections that return null add nothing to the overall result. Any throwable that is not
	 * already a LocalizedException, runtime errors included, is rethrown wrapped as an unexpected
	 * exception, so callers only ever see LocalizedException.
	 */
	@Override
	protected void processVerify() throws LocalizedException
	{
		ResultCollector resultCollector = new ResultCollector();
		try
		{

			Signatures signatures = verifySignatures();
			if(signatures!=null)
			{
				resultCollector.collect(signatures.getResult());
			}
			Recipients recipients = verifyRecipients();
			if(recipients!=null)
			{
				resultCollector.collect(recipients.getResult());
			}
			
			// Fills the certrefs of the result, but its outcome is not passed to resultCollector.
			verifyCertificates();
			Cades.Content content = verifyInnerContent();
			if(content!=null)
			{
				resultCollector.collect(content.getDocument());
			}
			
			// Sets an empty properties record on the Cades result.
			result.setProperties(Verifier.of.createProperties());
			
			result.setResult(resultCollector.getResult());
		}
		catch(Throwable t)
		{
			if(t instanceof LocalizedException)
			{
				throw (LocalizedException)t;
			}
			throw UnexpectedException.makeUnexpectedException(t);
		}

	}

	/**
	 * Before adding a certificate, the listener looks up its id in the attached store using the
	 * global cookies. A certificate found both in the CMS and among the originators is therefore
	 * stored and later verified only once.
	 */
	private void initCertStores() throws LocalizedException
	{
		List<CertificateEx> attachedCertificates = new ArrayList<>();;
		final StoreEx cmsStore = new CertStore(CertStoreType.TYPE_ATTACHED);
		final GlobalContext global = contexts.getContext(GlobalContext.class);
		CMSSignedDataEx.CertificatesListener certificateAdder = new CMSSignedDataEx.CertificatesListener()
		{
			@Override
			public void add(CertificateEx cert) throws LocalizedException
			{
				if(cmsStore.getCert(cert.getId(), global.getCookies())==null)
				{
					attachedCertificates.add(cmsStore.add(ObjectTypes.cert, cert));						
				}		
			}
		};
		
		// add signature certificates and originator certificates
		cms.getCertificatesEx(certificateAdder);
		// Originator certificates go through the same listener, so the duplicate check applies to
		// them as well.
		for(CertificateEx cert:parsedRecipients.getOriginatorCerts())
		{
			certificateAdder.add(cert);
		}
		// The collection starts from the store manager service and then gets the attached store.
		// Chain building can then use both embedded and managed certificates.
		StoreCollectionEx verifyStore = new CertStoreCollection((CertStoreManagerBase)sf.getService(ServiceName.CertStoreManager));
		verifyStore.add(cmsStore);
		
		this.attachedCertificates = attachedCertificates;
		this.verifyStore = verifyStore;

	}
	/**
	 * Returns null when the document carries no content. Otherwise it builds a verifier suited to
	 * the content through the holder factory, runs it with the same time and global context, and
	 * stores that verifier's document result under the content node, together with the signed
	 * content type OID.
	 */
	private Cades.Content verifyInnerContent() throws LocalizedException
	{
		if(document.getContentNoCheck()==null)return null;

		Cades.Content contentResult;
		contentResult = Verifier.of.createCadesContent();
		result.setContent(contentResult);
		contentResult.setOid(cms.getSignedContentTypeOID());
		
		// verify inner content
		DocumentHolder content = DocumentHolderFactory.create(sf, document.getContentNoCheck());
		Verifier contentVerifier = content.buildVerifier(new VerifyOptions(context.getTime(),contexts.getContext(GlobalContext.class)));
		contentVerifier.verify();
		
		// merge in results
		DocVerifyContext contentContext = contentVerifier.getContexts().getContext(DocVerifyContext.class);
		contentResult.setDocument(contentContext.getResult());
		return contentResult;
	}
	
	/**
	 * Returns null when there are no signers. One signature verifier is built and reused. Before
	 * each run its context gets a null result, which forces a new record, plus the current signer
	 * and the shared time. Each signer's record is then appended in signer order and its outcome
	 * collected.
	 */
	private Signatures verifySignatures() throws LocalizedException
	{
		Collection<SignerInformation> signerinfos = cms.getSignerInfos().getSigners();
		if(signerinfos.size()==0)return null;

		Signatures signaturesResult = Verifier.of.createSignatures();
		result.setSignatures(signaturesResult);
		ResultCollector signaturesResultCollector = new ResultCollector();
		// These content digests are handed to the signature verifier's context when it is built,
		// and every signer is checked against them.
		ContentDigestsHolder digests = document.getContent().getData();
		Verifier signatureVerifier = CmsVerifierFactory.buildSignatureVerifier(contexts, verifyStore, certificateVerifier, digests);
		for(SignerInformation signerinfo:signerinfos)
		{
			// verify signature

			CmsSignatureVerifyContext signatureContext = signatureVerifier.getContexts().getContext(CmsSignatureVerifyContext.class);
			signatureContext.setResult(null);
			signatureContext.setSignerinfo(signerinfo);
			signatureContext.setTime(context.getTime());
			signatureVerifier.verify();

			// merge in results
			Signature signatureRes = signatureContext.getResult();
			signaturesResult.getSignature().add(signatureRes);
			signaturesResultCollector.collect(signatureRes.getResult());
		}
		signaturesResult.setResult(signaturesResultCollector.getResult());

		return signaturesResult;
	}
	/**
	 * Returns null when no recipients were parsed. A decryption failure flagged on the document
	 * becomes a validation entry of the recipients block instead of an exception. The content
	 * encryption algorithm and unprotected attributes are reported as properties. Block-level
	 * validations are added to the block result after the per-recipient outcomes.
	 */
	private Recipients verifyRecipients() throws LocalizedException
	{
		if(parsedRecipients == null || parsedRecipients.getParsedRecipients().size() == 0)return null;
		Recipients recipientsResult = Verifier.of.createRecipients();
		result.setRecipients(recipientsResult);
		
		ValidationsBuilder validationBuilder = new ValidationsBuilder();
		ResultCollector recipientsResultCollector = new ResultCollector();
		PropertiesBuilder properties = new PropertiesBuilder();

		{
			// detects failed to decrypt
			Boolean isFailedToDecrypt = (Boolean) document.getProperty(PropertyType.IS_FAILED_TO_DECRYPT);
			if(isFailedToDecrypt!=null && isFailedToDecrypt)
			{
				// When the failure flag is true, the document's EXCEPTION property is expected to
				// hold a LocalizedException; that exception is wrapped here.
				VerifyException e = VerifyException.wrapLocalizedException((LocalizedException) document.getProperty(PropertyType.EXCEPTION));
				validationBuilder.addValidationResult(e);
			}
			properties.addSimpleProperty("recipient.contentAlgor", BouncyCastleUtils.getKnownOidName(parsedRecipients.getContentEncryptionAlgorithm(), true));
			AttributeParsers.dumpAttributes(properties, "recipient.unprotectedAttrs", parsedRecipients.getAttributes(), null);
		}
		
		recipientsResult.setProperties(properties.build());
		for(ParsedRecipient parsedRecipient:parsedRecipients.getParsedRecipients())
		{
			Recipient recipientResult = verifyRecipient(parsedRecipient);
			recipientsResultCollector.collect(recipientResult.getResult());
			recipientsResult.getRecipient().add(recipientResult);
		}
		
		recipientsResult.setValidations(validationBuilder.build());
		recipientsResultCollector.collect(recipientsResult.getValidations().getResult());
		
		recipientsResult.setResult(recipientsResultCollector.getResult());
		return recipientsResult;
	}

	/**
	 * Never throws. Any exception becomes a validation entry, either the VerifyException found in
	 * its cause chain or a generic "validation.cms_unexpected" error carrying the message.
	 * Properties gathered before the failure are still attached.
	 */
	private Recipient verifyRecipient(ParsedRecipient parsedRecipient)
	{
		Recipient recipientResult = Verifier.of.createRecipient();
		ValidationsBuilder validationBuilder = new ValidationsBuilder();
		ResultCollector recipientResultCollector = new ResultCollector();
		PropertiesBuilder properties = new PropertiesBuilder();

		try
		{
			_verifyRecipient(parsedRecipient, recipientResult, recipientResultCollector, properties, validationBuilder);
		}
		catch(Exception e)
		{

			VerifyException validateErr = ExceptionUtils.findExceptionChain(e, VerifyException.class);
			if(validateErr==null)
			{
				validateErr = new VerifyException("validation.cms_unexpected", e.getLocalizedMessage());
			}
			validationBuilder.addValidationResult(validateErr);
		}
		
		recipientResult.setValidations(validationBuilder.build());
		recipientResultCollector.collect(recipientResult.getValidations().getResult());
		
		recipientResult.setProperties(properties.build());
		recipientResult.setResult(recipientResultCollector.getResult());
		
		return recipientResult;
	}

	/**
	 * A recipient whose certificate is unresolved gets a warning and no certref. Otherwise its
	 * certificate is verified, and that outcome flows into the recipient's collector.
	 */
	private void _verifyRecipient(ParsedRecipient recipient, Recipient recipientResult, ResultCollector resultCollector, PropertiesBuilder properties, ValidationsBuilder validationBuilder) throws Exception
	{
		recipientResult.setRecipid(recipient.getId());


		properties.addSimpleProperty("recipient.type", LocalizationRes.getString(recipient.getType().getDescription()));

		if(recipient.getCert() == null)
		{
			validationBuilder.addValidationResult(ValidationResult.WARNING, "validation.cms_unknownRecipient");
		}
		else
		{
			Certref certRef = verifyCertificate(recipient.getCert(), resultCollector);
			recipientResult.setCertref(certRef);
		}
	}
	

	/**
	 * Returns null when nothing is attached. Otherwise it produces one certref per attached
	 * certificate, in list order.
	 */
	private Certrefs verifyCertificates() throws LocalizedException
	{
		if(attachedCertificates.size()==0)return null;
		Certrefs certificatesResult = Verifier.of.createCertrefs();
		result.setCertrefs(certificatesResult);
		ResultCollector certificatesResultCollector = new ResultCollector();
		for(CertificateEx cert:attachedCertificates)
		{
			certificatesResult.getCertref().add(verifyCertificate(cert, certificatesResultCollector));
		}
		certificatesResult.setResult(certificatesResultCollector.getResult());
				
		return certificatesResult;
		
		
	}
	/**
	 * getFreshContext replaces the data context, so nothing from the previous certificate carries
	 * over into this check. The condition time is set before verify runs. The certificate's
	 * validation outcome is added to the caller's collector, and its full record is returned.
	 */
	private Certref verifyCertificate(CertificateEx cert, ResultCollector resultCollector) throws LocalizedException
	{
		Verifier certVerifier = certificateVerifier;
		CertVerifyDataContext certData = certVerifier.getContexts().getFreshContext(CertVerifyDataContext.class);
		certData.setCertificate(cert);
		CertVerifyCondition certCondition = certData.getCondition();
		certCondition.setTime(context.getTime());
		certVerifier.verify();
		resultCollector.collect(certData.getResult().getValidations().getResult());
		
		return certData.getResult();		
	}


}
