/*
 * Produces an enveloped XAdES signature over the held XML document's root element with xades4j,
 * using the handler, algorithms, timestamp account and signing time read from params. sign()
 * delegates to _sign(), which builds a BES profile, or a T profile with a timestamp provider when
 * an account is set, configures it, signs, and marks the document signed. The signer also binds
 * itself to the profile as the pre-sign interceptor, and its beforeSignature hook reroutes the XML
 * signature computation through the handler. The handler's select runs before the profile is
 * built, and finish runs afterwards even when signing fails.
 */
package it.torriro.jdigitalsign.crypt2.sign.xades;

import it.torriro.jdigitalsign.crypt2.doc.XAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.crypt2.signers.OneTimeSignatureHandler;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.net.timestamp.HashType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.ExceptionUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.XadesUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.xades4j.Xades4jHacks;
import it.torriro.jdigitalsign.wrap.XadesPreSignInterceptor;
import it.torriro.jdigitalsign.wrap.XadesSignInterceptor;

import java.util.Calendar;

import org.apache.xml.security.signature.SignedInfoAccess;
import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xades4j.UnsupportedAlgorithmException;
import xades4j.algorithms.Algorithm;
import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.algorithms.ExclusiveCanonicalXMLWithoutComments;
import xades4j.algorithms.GenericAlgorithm;
import xades4j.production.DataObjectDescsProcessorAccess;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigner;
import xades4j.production.XadesSigningProfile;
import xades4j.production.XadesTSigningProfile;
import xades4j.properties.DataObjectDesc;
import xades4j.properties.SigningTimeProperty;
import xades4j.providers.AlgorithmsProviderEx;
import xades4j.providers.SignaturePropertiesCollector;
import xades4j.providers.SignaturePropertiesProvider;

public class SignerXades implements Signer, XadesPreSignInterceptor {

	private final ServiceFactory sf;
	private final XAdESDocumentHolder doc;
	/**
	 * Built once from the same document; _sign and beforeSignature both read the handler and
	 * algorithms from it, so callers must configure it through getParams before sign.
	 */
	private final SignatureParamsXades params;

	public SignerXades(ServiceFactory sf, XAdESDocumentHolder doc) throws LocalizedException {
		this.sf = sf;
		this.doc = doc;
		this.params = new SignatureParamsXades(doc);
	}
	
	public int getType() {
		return SignatureType.XADES;
	}

	public SignatureParamsXades getParams() {
		return params;
	}

	/**
	 * Localized exceptions pass through unchanged; any other throwable goes to
	 * ExceptionUtils.checkThrowLocalizedException and, if that returns, is wrapped as an
	 * UnexpectedException.
	 */
	public void sign() throws LocalizedException {
		try {
			_sign();
		}
		catch (LocalizedException e) {
			throw e;
		}
		catch (Throwable t) {
			ExceptionUtils.checkThrowLocalizedException(t);
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	/**
	 * Gives xades4j fixed choices: the signature URI from params, exclusive canonicalization
	 * without comments for the signature and timestamp properties, the signature hash for data and
	 * property references, and the timestamp hash for timestamp properties.
	 */
	private class XadesAlgorithmsProviderEx implements AlgorithmsProviderEx {

		private final String signatureXmlAlgorithm;
		private final String hashXmlAlgorithm;
		private final String tsHashXmlAlgorithm;

		public XadesAlgorithmsProviderEx(String signatureXmlAlgorithm, String hashXmlAlgorithm, String tsHashXmlAlgorithm) {
			super();
			this.signatureXmlAlgorithm = signatureXmlAlgorithm;
			this.hashXmlAlgorithm = hashXmlAlgorithm;
			this.tsHashXmlAlgorithm = tsHashXmlAlgorithm;
		}

		/**
		 * The key algorithm name is ignored; the URI always comes from the signature algorithm OID
		 * configured in params.
		 */
		public Algorithm getSignatureAlgorithm(String keyAlgorithmName) throws UnsupportedAlgorithmException {
			return new GenericAlgorithm(signatureXmlAlgorithm);
		}

		public Algorithm getCanonicalizationAlgorithmForSignature() {
			return new ExclusiveCanonicalXMLWithoutComments();
		}

		public Algorithm getCanonicalizationAlgorithmForTimeStampProperties() {
			return new ExclusiveCanonicalXMLWithoutComments();
		}

		public String getDigestAlgorithmForDataObjsReferences() {
			return hashXmlAlgorithm;
		}

		public String getDigestAlgorithmForReferenceProperties() {
			return hashXmlAlgorithm;
		}

		/**
		 * Null in the BES case, because _sign only sets it when a timestamp account exists.
		 */
		public String getDigestAlgorithmForTimeStampProperties() {
			return tsHashXmlAlgorithm;
		}
	}
	
	public void _sign() throws Exception {
		SignatureHandler signatureHandler = params.getSignatureHandler();
		// Selection happens before the try block, so finish is only reached once select has
		// succeeded.
		signatureHandler.select(params.getAlgorithms());
		try {
			// The ASN.1 OIDs from params are translated to the XML algorithm URIs that xades4j
			// expects.
			String signatureXmlAlgorithm = XadesUtils.asnToXades(params.getAlgorithms().getSignatureAlgorId());
			String hashXmlAlgorithm = XadesUtils.asnToXades(params.getAlgorithms().getSignatureHashAlgorId());
			String tsHashXmlAlgorithm = null;
			XadesSigningProfile profile;
			if (params.getTimestampAccount() == null) {
				profile = new XadesBesSigningProfile(new XadesKeyingDataProvider(signatureHandler));
			}
			else {
				profile = new XadesTSigningProfile(new XadesKeyingDataProvider(signatureHandler));
				final Server account = params.getTimestampAccount();
				// The account's hash option picks one OID, used both by the token provider to
				// digest the timestamp input and, as a URI, for timestamp property digests, so the
				// two stay consistent.
				ASN1ObjectIdentifier tsHashType = HashType.getTypeByOption(account.getHash()).getOid();
				tsHashXmlAlgorithm = XadesUtils.asnToXades(tsHashType);
				profile.withTimeStampTokenProvider(new XadesTimeStampTokenProvider(sf, account, tsHashType));
			}
			// Registers this signer with the profile as its pre-sign interceptor, which is how
			// beforeSignature gets to see the XMLSignature.
			DataObjectDescsProcessorAccess.bindToProfile(profile, this);
			profile.withAlgorithmsProviderEx(new XadesAlgorithmsProviderEx(signatureXmlAlgorithm, hashXmlAlgorithm, tsHashXmlAlgorithm));
			profile.withSignaturePropertiesProvider(new SignaturePropertiesProvider() {
				public void provideProperties(SignaturePropertiesCollector signedPropsCol) {
					// Without a configured time no SigningTime property is added here.
					if (params.getSigningTime() != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(params.getSigningTime());
						signedPropsCol.setSigningTime(new SigningTimeProperty(cal));
					}
				}
			});
	
			Document document = doc.getDocument();
			Element rootElement = document.getDocumentElement();
			// DOM returns an empty string for a missing attribute, so absent and empty Id are both
			// treated as no Id.
			String signatureId = rootElement.getAttribute("Id");
			if (signatureId == null || "".equals(signatureId)) {
				signatureId = null;
			}
			XadesSigner signer = profile.newSigner();
			// With Id "doc1" the reference URI is "#doc1"; with no Id it is "", meaning the whole
			// document; the enveloped transform keeps the signature itself out of the digest.
			DataObjectDesc obj = new DataObjectReference(
				(signatureId == null) ? "" : "#" + signatureId
			)
				.withTransform(new EnvelopedSignatureTransform())
				.withTransform(new ExclusiveCanonicalXMLWithoutComments());
	        SignedDataObjects dataObjs = new SignedDataObjects(new DataObjectDesc[] { obj });
			// The signature element is produced under the root element, which is why the enveloped
			// transform above is needed.
			signer.sign(dataObjs, rootElement );
			
			// Flags the holder as signed and notifies it of the changed DOM only after signing
			// succeeded.
			doc.setSigned(true);
			doc.processDocumentChanged();
		}
		finally {
			signatureHandler.finish();
		}
	}

	/**
	 * One-time handlers get an interceptor that hashes locally and signs only the digest;
	 * calculating handlers get one that streams all bytes into their Signature object; any other
	 * handler type is rejected as unexpected.
	 */
	public void beforeSignature(XMLSignature xmlSignature) {
		SignatureHandler signatureHandler = params.getSignatureHandler();
		XadesSignInterceptor interceptor;
		if (signatureHandler instanceof OneTimeSignatureHandler) {
			interceptor = new XadesSignInterceptorOneTime(params.getAlgorithms(), (OneTimeSignatureHandler)signatureHandler);
		}
		else if (signatureHandler instanceof CalculatingSignatureHandler) {
			interceptor = new XadesSignInterceptorCalculating((CalculatingSignatureHandler)signatureHandler);
		}
		else {
			// No cause is available here, so the unexpected exception is built from null.
			throw UnexpectedException.makeUnexpectedException(null);
		}
		try {
			// route the signature computation of the XML signature through our handler
			Xades4jHacks.wrapSignatureAlgorithmSpi(
				SignedInfoAccess.getAlgorithm(xmlSignature),
				interceptor
			);
		}
		catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

}
