/*
 * Talks to two SOAP endpoints of a remote signing service under one configured base URL: one for
 * provisioning user profiles and one for signing. Before a certificate or signature request,
 * prepareUserProfile makes sure a matching profile exists, deleting and recreating it when its
 * stored details differ from the SignerInfo. init then opens a one-shot signature session and
 * caches its credentials and the server clock offset. Later signing and certificate calls reuse
 * those credentials until finish closes the session and clears them. Every call goes through a
 * SoapAsyncCaller built with the shared connector and progress GUI.
 */
package it.torriro.biosign.signature.cosign;

import it.torriro.biosign.signature.cosign.schema.provisioning.ActivateUserProfileResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.AssignTokenToUserProfileResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.CloseSessionResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.CreateUserProfileResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.DeleteUserProfileResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.FindUserProfileByIdResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.OpenSessionResponse;
import it.torriro.biosign.signature.cosign.schema.provisioning.Provisioning;
import it.torriro.biosign.signature.cosign.schema.provisioning.ProvisioningService;
import it.torriro.biosign.signature.cosign.schema.provisioning.UserProfile;
import it.torriro.biosign.signature.cosign.schema.signature.CloseSignatureSessionResponse;
import it.torriro.biosign.signature.cosign.schema.signature.GetCertificatesResponse;
import it.torriro.biosign.signature.cosign.schema.signature.ObjectFactory;
import it.torriro.biosign.signature.cosign.schema.signature.OpenSignatureSessionResponse;
import it.torriro.biosign.signature.cosign.schema.signature.RemoteSignature;
import it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureCredentials;
import it.torriro.biosign.signature.cosign.schema.signature.RemoteSignatureService;
import it.torriro.biosign.signature.cosign.schema.signature.SignPKCS1Response;
import it.torriro.jdigitalsign.net.SoapAsyncCaller;
import it.torriro.jdigitalsign.net.SoapAsyncInvoker;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Service;

/**
 * One instance serves one signer: the SignerInfo is fixed at construction and the prepared-profile
 * flag is never reset.
 */
public class CoSignProtocolHandler {
	
	/**
	 * JAXB factories, one per schema, used to build the credentials and profile objects sent to
	 * the two endpoints.
	 */
	private static final ObjectFactory signof = new ObjectFactory();
	private static final it.torriro.biosign.signature.cosign.schema.provisioning.ObjectFactory provof = new it.torriro.biosign.signature.cosign.schema.provisioning.ObjectFactory();
	/**
	 * Prefix passed with every key to Settings.getProperty2 when reading this handler's
	 * configuration.
	 */
	private static final String PROP_PREFIX = "biosignOptions.";
	
	/**
	 * Pairs an endpoint address with its generated service and port; bp is assigned after
	 * construction and must be set before call, because call hands it to the caller.
	 */
	private class CosignEpr<T extends Service, BP> {
		public final String epr;
		public final T service;
		public BP bp;
		public CosignEpr(String epr, T service) { this.epr = epr; this.service = service;  }
		/**
		 * Each call builds a new SoapAsyncCaller and runs one asynchronous operation against this
		 * endpoint's address, returning its response or throwing a LocalizedException.
		 */
		public <RES> RES call(SoapAsyncInvoker<BP, RES> invoker) throws LocalizedException {
			SoapAsyncCaller<BP, RES> caller = new SoapAsyncCaller<BP, RES>(gui, connector);
			return caller.invoke(bp, epr, invoker);
		}
	}
	
	private final SignerInfo signerInfo;
	private final Settings settings;
	private final InternetConnector connector;
	private final DownloadProgressGui gui;
	private final CosignEpr<RemoteSignatureService, RemoteSignature> signepr;
	private final CosignEpr<ProvisioningService, Provisioning> provepr;
	/**
	 * Server time minus local time in milliseconds, measured when init opens a signature session.
	 */
	private long remoteTimeCorrection;
	/**
	 * Non-null only while a signature session is open; init treats it as the already-open marker
	 * and finish clears it.
	 */
	private RemoteSignatureCredentials remoteSignatureWsCredentials;
	/**
	 * Becomes true once a usable profile is found or created, after which prepareUserProfile
	 * returns at once for the rest of the instance's life.
	 */
	private boolean isUserProfilePrepared;
	
	/**
	 * Reads settings, connector and progress GUI from the factory, then builds both endpoints from
	 * the base URL setting plus a fixed path, loading each WSDL from the classpath beside its
	 * service class.
	 */
	public CoSignProtocolHandler(ServiceFactory sf, SignerInfo signerInfo) throws SOAPException, JAXBException {
		this.signerInfo = signerInfo;
		this.settings = (Settings)sf.getService(ServiceName.Settings);
		this.connector = (InternetConnector)sf.getService(ServiceName.InternetConnector);
		GuiProvider guiProvider = (GuiProvider)sf.getService(ServiceName.GuiProvider);
		this.gui = guiProvider.querySoapCall();
		String wsUrl = settings.getProperty2(PROP_PREFIX, "remoteSignatureWsBaseUrl");
		this.signepr = new CosignEpr<>(wsUrl + "/RemoteSignature", new RemoteSignatureService(
				RemoteSignatureService.class.getResource("RemoteSignature.wsdl"),
				new QName("http://ws.firmaremota.itagile.it", "RemoteSignatureService")));
		this.signepr.bp = signepr.service.getRemoteSignature();
		this.provepr = new CosignEpr<>(wsUrl + "/Provisioning", new ProvisioningService(
				ProvisioningService.class.getResource("Provisioning.wsdl"),
				new QName("http://provisioning.firmaremota.itagile.it", "ProvisioningService")));
		this.provepr.bp = provepr.service.getProvisioning();
	}
	
	/**
	 * Opens the signature session once; while credentials are cached, later calls return
	 * immediately.
	 */
	private void init() throws Exception {
		if (remoteSignatureWsCredentials != null) return;
		
		// Built in a local and stored in the field only at the end, so a failure anywhere leaves
		// the field null and the next call retries the whole open.
		final RemoteSignatureCredentials remoteSignatureWsCredentials = signof.createRemoteSignatureCredentials();
		remoteSignatureWsCredentials.setUserid(settings.getProperty2(PROP_PREFIX, "remoteSignatureProfileUserId"));
		remoteSignatureWsCredentials.setPassword(SecurityUtils.decryptString(settings.getProperty2(PROP_PREFIX, "remoteSignatureProfilePassword")));
		// The password also serves as the external auth value for the open call; once the session
		// opens, the returned id replaces it and becomes the token later calls send.
		remoteSignatureWsCredentials.setExtAuth(remoteSignatureWsCredentials.getPassword());
		remoteSignatureWsCredentials.setOneshot(true);
		String sessionId = signepr.call(new SoapAsyncInvoker<RemoteSignature, OpenSignatureSessionResponse>() {
			@Override
			public Future<?> invoke(RemoteSignature bp, AsyncHandler<OpenSignatureSessionResponse> handler) {
				return bp.openSignatureSessionAsync(remoteSignatureWsCredentials, handler);
			}
		}).getOpenSignatureSessionReturn();
		remoteSignatureWsCredentials.setExtAuth(sessionId);
		
		// The session id carries the server timestamp (ms) after the '-'
		int timestampIndex = sessionId.indexOf('-');
		// The timestamp is the text after the first '-'; an id with no '-' fails here, and one
		// such as "a-12-34" fails parsing because the tail "12-34" is not a number.
		if (timestampIndex < 0)
			throw new LocalizedException("error.bio.sessionId", sessionId);
		String timestampString = sessionId.substring(timestampIndex + 1);
		long timestampValueMilliseconds;
		try {
			timestampValueMilliseconds = Long.parseLong(timestampString);
		} catch (NumberFormatException e) {
			throw new LocalizedException("error.bio.invalidSessionTimestamp", timestampString, sessionId);
		}
		// Example: for session id "s-5000" and local time 4000 the correction is 1000, so
		// getRemoteServerUtcDateTime adds 1000 ms to local time.
		this.remoteTimeCorrection = timestampValueMilliseconds - System.currentTimeMillis();
		this.remoteSignatureWsCredentials = remoteSignatureWsCredentials;
	}
	
	/**
	 * Closes the session with the cached credentials and session id; any exception from the close
	 * is swallowed and the credentials are still cleared, so the next init opens a fresh session.
	 */
	public void finish() {
		if (remoteSignatureWsCredentials != null) {
			try {
				signepr.call(new SoapAsyncInvoker<RemoteSignature, CloseSignatureSessionResponse>() {
					@Override
					public Future<?> invoke(RemoteSignature bp, AsyncHandler<CloseSignatureSessionResponse> handler) throws Exception {
						return bp.closeSignatureSessionAsync(remoteSignatureWsCredentials, remoteSignatureWsCredentials.getExtAuth(), handler);
					}
				});
			} catch (Exception e) {
			}
			remoteSignatureWsCredentials = null;
		}
	}
	
	/**
	 * Treats null and empty as the same value, so an unset SignerInfo field matches an empty
	 * profile field: (null, "") gives true, ("a", null) gives false.
	 */
	private static boolean areEquivalentStrings(String s1, String s2) {
		if (s1 == s2) return true;
		if (s1 == null) s1 = "";
		if (s2 == null) s2 = "";
		return s1.equals(s2);
	}
	
	/**
	 * Runs under an admin provisioning session: looks up the profile by the configured user id,
	 * discards it when inactive or outdated, and when none is left creates a profile, assigns it a
	 * token and activates it; the admin session is closed in finally even on failure.
	 */
	private void prepareUserProfile() throws Exception {
		if (isUserProfilePrepared) return;
		
		final String sessionId = provepr.call(new SoapAsyncInvoker<Provisioning, OpenSessionResponse>() {
			@Override
			public Future<?> invoke(Provisioning bp, AsyncHandler<OpenSessionResponse> handler) throws Exception {
				return bp.openSessionAsync(settings.getProperty2(PROP_PREFIX, "remoteSignatureAdminUserId"),
						SecurityUtils.decryptString(settings.getProperty2(PROP_PREFIX, "remoteSignatureAdminPassword")), handler);
			}
		}).getOpenSessionReturn();
		try {
			final String profileUserId = settings.getProperty2(PROP_PREFIX, "remoteSignatureProfileUserId");
			final String profileActivationCode = SecurityUtils.decryptString(settings.getProperty2(PROP_PREFIX, "remoteSignatureProfileActivationCode"));
			UserProfile profile = provepr.call(new SoapAsyncInvoker<Provisioning, FindUserProfileByIdResponse>() {
				@Override
				public Future<?> invoke(Provisioning bp, AsyncHandler<FindUserProfileByIdResponse> handler) {
					return bp.findUserProfileByIdAsync(sessionId, profileUserId, handler);
				}
			}).getFindUserProfileByIdReturn();
			
			// An activate value of 0 is handled as if no profile existed, sending it down the
			// creation path.
			if ((profile != null) && (profile.getActivate() == 0)) profile = null;
			// Only activate values 2 or 3 are compared with SignerInfo; any other non-zero value
			// keeps the profile unchanged.
			if ((profile != null) && ((profile.getActivate() == 2) || (profile.getActivate() == 3))) {
				// Check if profile is outdated
				if (!areEquivalentStrings(profile.getGivenName(), signerInfo.getFirstName()) ||
						!areEquivalentStrings(profile.getSurname(), signerInfo.getLastName()) ||
						!areEquivalentStrings(profile.getCodfisc(), signerInfo.getFiscalCode()) ||
						!areEquivalentStrings(profile.getEmail(), signerInfo.getEmail()) ||
						!areEquivalentStrings(profile.getCountry(), signerInfo.getCountry()) ||
						!areEquivalentStrings(profile.getMobileNum(), signerInfo.getMobilePhone()) ||
						!areEquivalentStrings(profile.getOrganization(), signerInfo.getOrganization())) {
					// Delete outdated profile
					provepr.call(new SoapAsyncInvoker<Provisioning, DeleteUserProfileResponse>() {
						@Override
						public Future<?> invoke(Provisioning bp, AsyncHandler<DeleteUserProfileResponse> handler) {
							return bp.deleteUserProfileAsync(sessionId, profileUserId, handler);
						}
					});
					// Nulling the profile routes into the creation branch below.
					profile = null;
				}
			}
			
			if (profile == null) {
				// Create profile
				profile = provof.createUserProfile();
				profile.setId(profileUserId);
				profile.setGivenName(signerInfo.getFirstName());
				profile.setSurname(signerInfo.getLastName());
				profile.setCodfisc(signerInfo.getFiscalCode());
				profile.setEmail(signerInfo.getEmail());
				profile.setCountry(signerInfo.getCountry());
				profile.setMobileNum(signerInfo.getMobilePhone());
				profile.setOrganization(signerInfo.getOrganization());
				final UserProfile fprofile = profile;
				// Create user profile in COSIGN
				provepr.call(new SoapAsyncInvoker<Provisioning, CreateUserProfileResponse>() {
					@Override
					public Future<?> invoke(Provisioning bp, AsyncHandler<CreateUserProfileResponse> handler) {
						return bp.createUserProfileAsync(sessionId, fprofile, profileActivationCode, handler);
					}
				});
				provepr.call(new SoapAsyncInvoker<Provisioning, AssignTokenToUserProfileResponse>() {
					@Override
					public Future<?> invoke(Provisioning bp, AsyncHandler<AssignTokenToUserProfileResponse> handler) {
						// A fresh random UUID is generated for every profile creation.
						return bp.assignTokenToUserProfileAsync(sessionId, "NONE", UUID.randomUUID().toString(), profileUserId, handler);
					}
				});
				provepr.call(new SoapAsyncInvoker<Provisioning, ActivateUserProfileResponse>() {
					@Override
					public Future<?> invoke(Provisioning bp, AsyncHandler<ActivateUserProfileResponse> handler) throws Exception {
						// Activation sends the profile activation code and the same decrypted
						// profile password that init later uses to log in.
						return bp.activateUserProfileAsync(sessionId, profileUserId, profileActivationCode, null,
								SecurityUtils.decryptString(settings.getProperty2(PROP_PREFIX, "remoteSignatureProfilePassword")), handler);
					}
				});
			}
			// Set only after every step succeeds; an exception skips it, so the next call repeats
			// the whole lookup.
			isUserProfilePrepared = true;
		} finally {
			// Close failures are swallowed so they never replace an exception thrown from the try
			// block.
			try {
				provepr.call(new SoapAsyncInvoker<Provisioning, CloseSessionResponse>() {
					@Override
					public Future<?> invoke(Provisioning bp, AsyncHandler<CloseSessionResponse> handler) {
						return bp.closeSessionAsync(sessionId, handler);
					}
				});
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Provisioning runs first so the profile exists before init logs in with its user id and
	 * password; the service must return exactly one certificate, otherwise a localized error
	 * reports the count.
	 */
	public byte[] getSignerCertificate() throws Exception {
		prepareUserProfile();
		init();
		
		List<byte[]> certArray = signepr.call(new SoapAsyncInvoker<RemoteSignature, GetCertificatesResponse>() {
			@Override
			public Future<?> invoke(RemoteSignature bp, AsyncHandler<GetCertificatesResponse> handler) {
				return bp.getCertificatesAsync(remoteSignatureWsCredentials, handler);
			}
		}).getGetCertificatesReturn();
		if (certArray.size() != 1)
			throw new LocalizedException("error.bio.unexpectedNumCerts", Integer.valueOf(certArray.size()));
		return certArray.get(0);
	}

	/**
	 * Sends the digest and its algorithm name (such as "SHA256" from the signer) to the PKCS#1
	 * sign operation over the open session and returns the signature bytes as received.
	 */
	public byte[] calculateSignatureValue(final byte[] hashValue, final String digestType) throws Exception {
		prepareUserProfile();
		init();
		
		byte[] signatureValue = signepr.call(new SoapAsyncInvoker<RemoteSignature, SignPKCS1Response>() {
			@Override
			public Future<?> invoke(RemoteSignature bp, AsyncHandler<SignPKCS1Response> handler) {
				return bp.signPKCS1Async(remoteSignatureWsCredentials, hashValue, digestType, null, handler);
			}
		}).getSignPKCS1Return();
		
		return signatureValue;
	}

	/**
	 * Estimates server time as local time plus the offset taken when the session opened; it opens
	 * a session if none is cached, including after finish, but does not provision the profile.
	 */
	public long getRemoteServerUtcDateTime() throws Exception {
		init();
		return System.currentTimeMillis() + remoteTimeCorrection;
	}

}
