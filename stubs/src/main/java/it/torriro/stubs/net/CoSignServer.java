package it.torriro.stubs.net;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.w3c.dom.Element;

/**
 * Stand-in for a CoSign remote signature server as the biometric signature reaches it (SOAP 1.1, base
 * address {@link #getBaseUrl()}):
 * <ul>
 * <li>{@code /Provisioning} ({http://provisioning.firmaremota.itagile.it}): openSession checks the
 *     administrator's login; user profiles are kept by id (createUserProfile, findUserProfileById,
 *     deleteUserProfile, assignTokenToUserProfile, activateUserProfile with the profile's activation code,
 *     which sets its password); closeSession;</li>
 * <li>{@code /RemoteSignature} ({http://ws.firmaremota.itagile.it}): openSignatureSession checks an activated
 *     profile's password and returns {@code <random>-<server time in ms>}; getCertificates returns the
 *     profile's own RSA certificate, issued by this server's test CA; signPKCS1 signs a SHA256 hash as
 *     PKCS#1 v1.5 over its DigestInfo with the profile's key; closeSignatureSession.</li>
 * </ul>
 * Errors are SOAP faults.
 */
public class CoSignServer extends SoapServer {

	private static final String PROVISIONING_NS = "http://provisioning.firmaremota.itagile.it";
	private static final String SIGNATURE_NS = "http://ws.firmaremota.itagile.it";
	private static final String[] PROFILE_FIELDS = { "codfisc", "country", "email", "givenName", "id", "mobileNum", "organization", "surname" };
	private static final byte[] SHA256_DIGEST_INFO = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65,
			0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

	/**
	 * A user profile: its fields, state (1 created, 2 activated), codes and, once asked for, key and certificate.
	 */
	private static class Profile {
		final Map<String, String> fields = new HashMap<>();
		int activate = 1;
		String activationCode;
		String password;
		PrivateKey key;
		X509Certificate certificate;
	}

	private final String adminUser;
	private final String adminPassword;
	private final KeyPair caKeys;
	private final X509Certificate ca;
	private final Map<String, Profile> profiles = new ConcurrentHashMap<>();
	private final Map<String, String> adminSessions = new ConcurrentHashMap<>();
	private final Map<String, Profile> signatureSessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * @param adminUser		the administrator's user id for the provisioning service
	 * @param adminPassword	the administrator's password
	 */
	public CoSignServer(String adminUser, String adminPassword) throws Exception {
		this.adminUser = adminUser;
		this.adminPassword = adminPassword;
		caKeys = StandInCertificates.newKeyPair();
		ca = StandInCertificates.issue("CN=CoSign Stand-in CA,O=DigitalSign Lite", caKeys.getPublic(), null, caKeys.getPrivate(),
				StandInCertificates.nextSerial(),
				new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
				new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).getEncoded()));

		Map<String, Operation> provisioning = new HashMap<>();
		provisioning.put("openSession", r -> {
			if (!adminUser.equals(text(r, "userid")) || !adminPassword.equals(text(r, "password")))
				throw new Fault("Client", "Login refused", null);
			String sessionId = UUID.randomUUID().toString();
			adminSessions.put(sessionId, adminUser);
			return reply(PROVISIONING_NS, "openSession", element("openSessionReturn", sessionId));
		});
		provisioning.put("closeSession", r -> {
			adminSessions.remove(adminSession(r));
			return reply(PROVISIONING_NS, "closeSession", "");
		});
		provisioning.put("findUserProfileById", r -> {
			adminSession(r);
			Profile p = profiles.get(text(r, "id"));
			return reply(PROVISIONING_NS, "findUserProfileById", p == null ? "" : "<findUserProfileByIdReturn>" + profileXml(p) + "</findUserProfileByIdReturn>");
		});
		provisioning.put("createUserProfile", r -> {
			adminSession(r);
			Element up = child(r, "userProfile");
			String id = up == null ? null : text(up, "id");
			if (id == null || (profiles.containsKey(id) && profiles.get(id).activate != 0))
				throw new Fault("Client", "Profile " + id + " cannot be created", null);
			Profile p = new Profile();
			for (String field : PROFILE_FIELDS)
				p.fields.put(field, text(up, field));
			p.activationCode = text(r, "activationCode");
			profiles.put(id, p);
			return reply(PROVISIONING_NS, "createUserProfile", "");
		});
		provisioning.put("deleteUserProfile", r -> {
			adminSession(r);
			profile(text(r, "userProfileId"));
			profiles.remove(text(r, "userProfileId"));
			return reply(PROVISIONING_NS, "deleteUserProfile", "");
		});
		provisioning.put("assignTokenToUserProfile", r -> {
			adminSession(r);
			profile(text(r, "userProfileId"));
			return reply(PROVISIONING_NS, "assignTokenToUserProfile", "");
		});
		provisioning.put("activateUserProfile", r -> {
			adminSession(r);
			Profile p = profile(text(r, "userProfileId"));
			String code = text(r, "activationCode");
			if (p.activate != 1 || code == null || !code.equals(p.activationCode))
				throw new Fault("Client", "Activation refused", null);
			p.password = text(r, "newPassword");
			p.activate = 2;
			return reply(PROVISIONING_NS, "activateUserProfile", "");
		});
		port("/Provisioning", provisioning);

		Map<String, Operation> signature = new HashMap<>();
		signature.put("openSignatureSession", r -> {
			Element cred = child(r, "cred");
			Profile p = profiles.get(String.valueOf(text(cred, "userid")));
			if (p == null || (p.activate != 2 && p.activate != 3) || p.password == null || !p.password.equals(text(cred, "password")))
				throw signatureFault("Login refused");
			String sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "-" + System.currentTimeMillis();
			signatureSessions.put(sessionId, p);
			return reply(SIGNATURE_NS, "openSignatureSession", element("openSignatureSessionReturn", sessionId));
		});
		signature.put("closeSignatureSession", r -> {
			signatureSession(r);
			signatureSessions.remove(text(child(r, "cred"), "extAuth"));
			return reply(SIGNATURE_NS, "closeSignatureSession", "");
		});
		signature.put("getCertificates", r -> {
			Profile p = signatureSession(r);
			return reply(SIGNATURE_NS, "getCertificates",
					element("getCertificatesReturn", Base64.getEncoder().encodeToString(certificate(p).getEncoded())));
		});
		signature.put("signPKCS1", r -> {
			Profile p = signatureSession(r);
			String hash = text(r, "hash");
			byte[] digest = hash == null ? new byte[0] : Base64.getMimeDecoder().decode(hash);
			if (!"SHA256".equals(text(r, "digestType")) || digest.length != 32)
				throw signatureFault("Only SHA256 hashes of 32 bytes are signed");
			certificate(p);
			byte[] digestInfo = new byte[SHA256_DIGEST_INFO.length + 32];
			System.arraycopy(SHA256_DIGEST_INFO, 0, digestInfo, 0, SHA256_DIGEST_INFO.length);
			System.arraycopy(digest, 0, digestInfo, SHA256_DIGEST_INFO.length, 32);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, p.key);
			return reply(SIGNATURE_NS, "signPKCS1", element("signPKCS1Return", Base64.getEncoder().encodeToString(rsa.doFinal(digestInfo))));
		});
		port("/RemoteSignature", signature);
	}

	private String adminSession(Element request) throws Fault {
		String sessionId = text(request, "sessionId");
		if (sessionId == null || !adminSessions.containsKey(sessionId))
			throw new Fault("Client", "No such session", null);
		return sessionId;
	}

	private Profile profile(String id) throws Fault {
		Profile p = id == null ? null : profiles.get(id);
		if (p == null)
			throw new Fault("Client", "No such profile " + id, null);
		return p;
	}

	private Profile signatureSession(Element request) throws Fault {
		Profile p = signatureSessions.get(String.valueOf(text(child(request, "cred"), "extAuth")));
		if (p == null)
			throw signatureFault("No such signature session");
		return p;
	}

	private static Fault signatureFault(String message) {
		return new Fault("Server", message, "<fault xmlns=\"" + SIGNATURE_NS + "\"/>");
	}

	private synchronized X509Certificate certificate(Profile p) throws Exception {
		if (p.certificate == null) {
			KeyPair keys = StandInCertificates.newKeyPair();
			String cn = (p.fields.get("givenName") + " " + p.fields.get("surname")).replaceAll("[,+=\"\\\\<>;]", " ");
			p.certificate = StandInCertificates.issue("CN=" + cn + ",O=DigitalSign Lite", keys.getPublic(), ca, caKeys.getPrivate(),
					StandInCertificates.nextSerial(),
					new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation).getEncoded()));
			p.key = keys.getPrivate();
		}
		return p.certificate;
	}

	private static String profileXml(Profile p) {
		StringBuilder sb = new StringBuilder(element("activate", Integer.toString(p.activate)));
		for (String field : PROFILE_FIELDS)
			sb.append(element(field, p.fields.get(field)));
		return sb.toString();
	}

	private static String reply(String ns, String operation, String content) {
		return "<" + operation + "Response xmlns=\"" + ns + "\">" + content + "</" + operation + "Response>";
	}

	/**
	 * @return	the base address, as the setting biosignOptions.remoteSignatureWsBaseUrl names it
	 */
	public String getBaseUrl() {
		return getUrl("");
	}

	/**
	 * @return	the test CA that issues the profiles' certificates
	 */
	public X509Certificate getCa() {
		return ca;
	}

	public static void main(String[] args) throws Exception {
		CoSignServer server = new CoSignServer(args.length > 2 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
		server.start((args.length > 0) ? Integer.parseInt(args[0]) : 0);
		System.out.println("CoSign base address: " + server.getBaseUrl());
		System.out.println("Administrator: " + server.adminUser);
		System.out.println("CA:\n" + StandInCertificates.toPem(server.getCa()));
	}

}
