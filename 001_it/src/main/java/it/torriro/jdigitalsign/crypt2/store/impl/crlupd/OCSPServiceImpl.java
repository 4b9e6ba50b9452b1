/*
 * Checks a certificate's revocation status over OCSP and returns the responder's entry for it. A
 * SHA-256 CertificateID is built from the certificate and its issuer and serves as the cache key
 * in an optional OCSPCookie. On a cache miss the certificate's OCSP URIs are tried in order until
 * one returns a successful basic response. That response's signer is then checked and its
 * signature verified, and the entry must be current at the validation date. Outcomes, including
 * failures, are kept in the cookie so later calls in the same session reuse them.
 * setServiceFactory must be called first, since the GUI, connector and verification profile
 * services all come from the factory.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.crlupd;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlUtils;
import it.torriro.jdigitalsign.crypt2.store.itf.OCSPService;
import it.torriro.jdigitalsign.crypt2.verify.ValidateCertStoreCollection;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResultRaw;
import it.torriro.jdigitalsign.crypt2.verify.cert.CrlCheckingMode;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.net.Downloader;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OCSPServiceImpl implements OCSPService {

	private static final Logger logger = LoggerFactory.getLogger(OCSPServiceImpl.class);
	
	/**
	 * Set only through setServiceFactory. sendOcspRequest, downloadUri and checkIssuer all
	 * dereference it.
	 */
	private ServiceFactory sf;
	
	public OCSPServiceImpl() {
	}
	
	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
	}

	/**
	 * With null cookies nothing is cached, so every call goes to the network. Otherwise the cookie
	 * stored under "OCSPCookie" holds good responses, failures and per-URI download errors for the
	 * life of that cookies container.
	 */
	@Override
	public SingleResp checkCerftificateStatus(CertificateEx certificate, CertificateEx issuer, Date validDate,
			CertStoreCookies cookies) throws LocalizedException {
		// The cookie is created lazily and stored back into the container, so later calls with the
		// same container share one cache.
		OCSPCookie cookie = null;
		if (cookies != null) {
			cookie = (OCSPCookie)cookies.getCookie("OCSPCookie");
			if (cookie == null) {
				cookie = new OCSPCookie();
				cookies.setCookie("OCSPCookie", cookie);
			}
		}
		
		CertificateID certId;
		try {
			// The id must exist before the cache lookup because it is the lookup key. A failure
			// here is reported as an undetermined status.
			certId = buildCertId(certificate, issuer);
		} catch(Exception e) {
			throw new LocalizedException("error.ocspStatusNotDetermined", e);
		}
		
		SingleResp response = null;
		if (cookie != null) {
			OCSPCookie.CachedResponse resp = cookie.getCachedResponse(certId);
			if (resp != null) {
				// A cached failure throws the same exception instance again, so a certificate that
				// failed once is not retried while the cookie lives.
				if (resp.getException() != null)
					throw resp.getException();
				else
					response = resp.getResponse();
			}
		}
		if (response == null) {
			try {
				// recupero URL per OCSP
				List<String> ocspUris = CrlUtils.fillOcspUris(certificate);
				if (ocspUris == null || ocspUris.size() == 0)
					throw new LocalizedException("error.ocspNoUri");
				
				// costruzione richiesta OCSP
				byte[] req = prepareOcspRequest(certId);
				
				BasicOCSPResp resp = sendOcspRequest(ocspUris, req, cookie);
				if (resp == null) {
					throw new LocalizedException("error.ocspStatusNotDetermined");
				}
				response = validateOcspResponse(resp, issuer, validDate, certId);
				// The ten-minute allowance tolerates clock skew. With validDate 10:00, a
				// thisUpdate of 10:05 gives 9:55, which is not after 10:00, so it is accepted; a
				// thisUpdate of 10:11 gives 10:01 and is rejected.
				if (response.getThisUpdate().getTime() - 10*60*1000 > validDate.getTime())
					throw new LocalizedException("error.ocspNotYetValid");
				Date nextUpdate = response.getNextUpdate();
				// A response without nextUpdate has no expiry and passes this check.
				if (nextUpdate != null && nextUpdate.getTime() < validDate.getTime())
					throw new LocalizedException("error.ocspExpired");
				if (cookie != null) {
					cookie.storeValidResponse(certId, response);
				}
			} catch(Exception e) {
				// Every failure in the block, including the URI and freshness checks, becomes a
				// LocalizedException and is cached as invalid before being thrown.
				LocalizedException ex = e instanceof LocalizedException ? (LocalizedException)e : new LocalizedException("error.ocspStatusNotDetermined", e);
				if (cookie != null) {
					cookie.storeInvalidResponse(certId, ex);
				}
				throw ex;
			}
		}
		return response;
	}

	/**
	 * Hashes the issuer's name and key with SHA-256 and pairs them with the certificate's serial
	 * number. validateOcspResponse later compares against this same value to find the matching
	 * entry.
	 */
	private CertificateID buildCertId(CertificateEx certificate, CertificateEx issuer) throws Exception {
		DigestCalculatorProvider digestProvider = new BcDigestCalculatorProvider();
		// FIXME consentire scelta algoritmi digest
		DigestCalculator digestCalc = digestProvider.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));

		CertificateID certId = new CertificateID(digestCalc, new X509CertificateHolder(issuer.getCertStructure()), certificate.getSerialNumber());
		return certId;
	}
	
	/**
	 * The request carries this single CertificateID, with no signature and no extensions.
	 */
	private byte[] prepareOcspRequest(CertificateID certId) throws Exception {
		OCSPReqBuilder builder = new OCSPReqBuilder();
		builder.addRequest(certId);
		OCSPReq req = builder.build();
		return req.getEncoded();
	}

	/**
	 * Returns the first successful basic response in list order, or null when every URI fails or
	 * is skipped. URIs already recorded as failed in the cookie are skipped without a network
	 * call.
	 */
	private BasicOCSPResp sendOcspRequest(List<String> ocspUris, byte[] req, OCSPCookie cookie) {
		BasicOCSPResp response = null;
		Map<String, String> headers = new HashMap<String, String>();
		// Both headers are computed once and reused for every URI, since the request body does not
		// change.
		headers.put("Content-Length", Integer.toString(req.length));
		headers.put("Content-Type", "application/ocsp-request");
		for(String uriStr: ocspUris) {
			if (cookie != null && cookie.isDownloadError(uriStr))
				continue;
			try {
				GuiProvider gui = (GuiProvider)sf.getService(ServiceName.GuiProvider);
				// The progress object returned by the GUI service is handed to the Downloader to
				// report this transfer.
				DownloadProgressGui progress = gui.queryCrlUpdate(uriStr, false);
				URI uri = new URI(uriStr);
				byte[] responseBytes = downloadUri(uri, headers, req, progress);
				OCSPResp resp = new OCSPResp(responseBytes);
				// A non-successful status, such as an unauthorized reply, is logged and recorded
				// against this URI, and the loop moves on.
				if (resp.getStatus() != OCSPResp.SUCCESSFUL)
					throw new LocalizedException("error.getOcsp2", resp.getStatus());
				Object obj = resp.getResponseObject();
				if (!(obj instanceof BasicOCSPResp))
					throw new LocalizedException("error.ocspInvalidResponse");
				response = (BasicOCSPResp) obj;
			} catch(Exception e) {
				logger.warn("failed to query OCSP from: " + uriStr, e);
				if (cookie != null)
					cookie.storeDownloadError(uriStr, e);
			}
			// Stops at the first usable response, so later URIs are never contacted.
			if (response != null)
				break;
		}
		return response;
	}
	
	/**
	 * Posts the request bytes over the connector's connection and buffers the whole reply in
	 * memory. A LocalizedException passes through unchanged; any other exception is wrapped as
	 * error.getOcsp.
	 */
	private byte[] downloadUri(URI uri, Map<String, String> headers, byte[] req, DownloadProgressGui progress) throws LocalizedException {
		try {
			String uriString = uri.toString();
			
			InternetConnector connector = (InternetConnector)sf.getService(ServiceName.InternetConnector);
			Downloader downloader = new Downloader(progress, connector);
			ByteArrayInputStream request = new ByteArrayInputStream(req);
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			downloader.download(connector.setupConnection(uriString, headers), request, response);
			byte[] data = response.toByteArray();
			return data;
		} catch(LocalizedException e) {
			throw e;
		} catch(Exception e) {
			throw new LocalizedException("error.getOcsp", e);
		}
	}
	
	/**
	 * Locates the signer among the certificates embedded in the response. If the signer is a
	 * different certificate from the issuer, it must validate under the "ocsp" profile. Otherwise
	 * the issuer itself must carry the OCSP signing extended key usage. The signature is then
	 * verified with the signer's key, and the entry matching certId is returned.
	 */
	private SingleResp validateOcspResponse(BasicOCSPResp response, CertificateEx issuer, Date validDate, CertificateID certId) throws Exception {
		// controllo che la firma sia corretta
		ResponderID respId = response.getResponderId().toASN1Primitive();
		X509CertificateHolder[] certs = response.getCerts();
		X509CertificateHolder ocspIssuerHolder = findIssuer(respId, certs);
		// Falls back to the issuer when no embedded certificate matches the responder ID, or when
		// the match is the issuer itself.
		CertificateEx ocspIssuer = issuer;
		if (ocspIssuerHolder != null && !ocspIssuerHolder.toASN1Structure().equals(issuer.getCertStructure())) {
			ocspIssuer = new CertificateEx(ocspIssuerHolder.toASN1Structure());
			checkIssuer(issuer, ocspIssuer, validDate);
		} else {
			Set<String> extKu = VerifyUtils.getExtendedKeyUsages(issuer);
			if (!extKu.contains(KeyPurposeId.id_kp_OCSPSigning.getId()))
				throw new LocalizedException("error.ocspInvalidSigner2");
		}
		// Requires the "BC" security provider to be registered.
		ContentVerifierProvider contentVerifier = new JcaContentVerifierProviderBuilder().setProvider("BC").build(ocspIssuer.getPublicKey());
		if (!response.isSignatureValid(contentVerifier)) {
			throw new LocalizedException("error.ocspInvalidSignature");
		}
		
		// rintraccio lo statoCertificato nella risposta.
		SingleResp[] responses = response.getResponses();
		// A response may hold entries for several certificates; only the one equal to the
		// requested id is accepted.
		for(SingleResp resp: responses)
			if (certId.equals(resp.getCertID())) {
				return resp;
			}
		// non dovrebbe mai avvenire !!!
		throw new LocalizedException("error.ocspInvalidResponse");
	}

	/**
	 * A responder identified by name is matched against certificate subjects. One identified by
	 * key is matched by comparing SHA-1 hashes, computed through RespID, of each certificate's
	 * public key. Returns null when nothing matches.
	 */
	private X509CertificateHolder findIssuer(ResponderID respId, X509CertificateHolder[] certs) throws Exception {
		X500Name name = respId.getName();
		if (name != null) {
			for(X509CertificateHolder cert: certs) {
				if (cert.getSubject().equals(name))
					return cert;
			}
			return null;
		}
		byte[] keyHash = respId.getKeyHash();
		if (keyHash != null) {
			DigestCalculatorProvider digestProvider = new BcDigestCalculatorProvider();
			DigestCalculator digestCalc = digestProvider.get(RespID.HASH_SHA1);
			for(X509CertificateHolder cert: certs) {
				RespID certId = new RespID(cert.getSubjectPublicKeyInfo(), digestCalc);
				byte[] certHash = certId.toASN1Primitive().getKeyHash();
				if (Arrays.equals(keyHash, certHash))
					return cert;
			}
			return null;
		}
		// potrebbe sollevare un'eccezione al posto di ritornare null.
		return null;
	}

	/**
	 * Validates a delegated OCSP signer at validDate, with the certificate's issuer as the only
	 * store content. Revocation checking of the signer is turned off. Only an ERROR result throws;
	 * warnings are accepted.
	 */
	private void checkIssuer(CertificateEx issuer, CertificateEx ocspIssuer, Date validDate) throws LocalizedException {
		// calcolo la validazione del certificato di firma, nel profilo specific per OCSP, questo
		// serve a mettere i trusted anchors da usare per la validazione della firma.
		ValidateCertStoreCollection store = new ValidateCertStoreCollection(sf, Collections.singletonList(issuer));
		
		// This child factory, which shadows the field, receives the store and profile overrides so
		// they apply only to this verification and leave the shared factory untouched.
		ServiceFactory sf = new ServiceFactory(this.sf);
		sf.addService(ServiceName.CertStoreManager, store);
		
		VerifyProfileListService profile = (VerifyProfileListService)sf.getService(ServiceName.VerifyProfileInternal);
		sf.addService(ServiceName.VerifyProfile, profile.getProfile("ocsp"));
		
		CertVerifyCondition condition = new CertVerifyCondition();
		condition.setCheckRevocation(CrlCheckingMode.inactive);
		condition.setTime(validDate);
		
		CertificateResultRaw verifyResult = VerifyUtils.verifyCerttificate(sf, store, ocspIssuer, condition);
		Validations validations = verifyResult.getCertref().getValidations();
		if (ValidationResult.ERROR.equals(validations.getResult()))
			throw new LocalizedException("error.ocspInvalidSigner2", VerifyUtils.formatValidations(validations));
	}
	
}
