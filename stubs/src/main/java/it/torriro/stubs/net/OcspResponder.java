package it.torriro.stubs.net;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for a CA's OCSP responder, which OCSPServiceImpl reaches with a POST of application/ocsp-request
 * at the address in the certificates' authority information access: answers each request's CertID, echoed,
 * from the CA's issued and revoked serials (good, revoked, or unknown for any other serial or issuer), signed with
 * a delegated responder certificate (extended key usage OCSPSigning, issued by the CA) that the reply includes.
 */
public class OcspResponder extends LoopbackHttpServer {

	private final X509CertificateHolder ca;
	private final PrivateKey signerKey;
	private final X509CertificateHolder signer;

	private final Set<BigInteger> issued = ConcurrentHashMap.newKeySet();
	private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<BigInteger, Date>();

	/**
	 * @param ca         The CA whose certificates it answers for.
	 * @param signerKey  The responder's key.
	 * @param signer     The responder's certificate, issued by the CA with the extended key usage OCSPSigning.
	 */
	public OcspResponder(X509Certificate ca, PrivateKey signerKey, X509Certificate signer) throws Exception {
		this.ca = new JcaX509CertificateHolder(ca);
		this.signerKey = signerKey;
		this.signer = new JcaX509CertificateHolder(signer);
		handle("/ocsp", this::handleOcsp);
	}

	/**
	 * Makes a serial of the CA good.
	 */
	public void issued(BigInteger serial) {
		issued.add(serial);
	}

	/**
	 * Makes a serial of the CA revoked since the given time.
	 */
	public void revoked(BigInteger serial, Date when) {
		revoked.put(serial, when);
	}

	/**
	 * @return  The responder's address, for the certificates' authority information access.
	 */
	public String getUrl() {
		return getUrl("/ocsp");
	}

	private void handleOcsp(HttpExchange exchange) throws Exception {
		OCSPReq request;
		try {
			request = new OCSPReq(readBody(exchange));
		} catch (IOException | IllegalArgumentException e) {
			reply(exchange, 200, "application/ocsp-response",
					new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded());
			return;
		}
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(signer.getSubject()));
		for (Req single : request.getRequestList()) {
			CertificateID id = single.getCertID();
			BigInteger serial = id.getSerialNumber();
			CertificateStatus status = new UnknownStatus();
			if (id.matchesIssuer(ca, digests)) {
				if (revoked.containsKey(serial)) {
					status = new RevokedStatus(revoked.get(serial), CRLReason.unspecified);
				} else if (issued.contains(serial)) {
					status = CertificateStatus.GOOD;
				}
			}
			builder.addResponse(id, status);
		}
		byte[] response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
				new JcaContentSignerBuilder(StandInCertificates.signatureAlgorithm(signerKey)).build(signerKey),
				new X509CertificateHolder[] { signer }, new Date())).getEncoded();
		reply(exchange, 200, "application/ocsp-response", response);
	}

	/**
	 * Starts a responder for a new CA and prints, in PEM, the CA, the responder and two certificates that name it:
	 * a good one and a revoked one. Arguments: [port], 0 (default) for a free one.
	 */
	public static void main(String[] args) throws Exception {
		KeyPair caKeys = StandInCertificates.newKeyPair();
		X509Certificate ca = StandInCertificates.issue("CN=Stand-in CA,O=DigitalSign Lite", caKeys.getPublic(), null,
				caKeys.getPrivate(), StandInCertificates.nextSerial(),
				new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
				new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).getEncoded()));
		KeyPair signerKeys = StandInCertificates.newKeyPair();
		X509Certificate signer = StandInCertificates.issue("CN=Stand-in OCSP responder,O=DigitalSign Lite",
				signerKeys.getPublic(), ca, caKeys.getPrivate(), StandInCertificates.nextSerial(),
				new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature).getEncoded()),
				new Extension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning).getEncoded()));
		OcspResponder server = new OcspResponder(ca, signerKeys.getPrivate(), signer);
		server.start((args.length > 0) ? Integer.parseInt(args[0]) : 0);
		System.out.println("OCSP responder: " + server.getUrl());
		System.out.println("CA:\n" + StandInCertificates.toPem(ca));
		System.out.println("Responder:\n" + StandInCertificates.toPem(signer));
		Extension aia = new Extension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
				AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, server.getUrl()))).getEncoded());
		for (String name : new String[] { "good", "revoked" }) {
			BigInteger serial = StandInCertificates.nextSerial();
			X509Certificate certificate = StandInCertificates.issue("CN=Stand-in " + name + " signer,O=DigitalSign Lite",
					StandInCertificates.newKeyPair().getPublic(), ca, caKeys.getPrivate(), serial, aia);
			if ("good".equals(name)) {
				server.issued(serial);
			} else {
				server.revoked(serial, new Date());
			}
			System.out.println(name + ":\n" + StandInCertificates.toPem(certificate));
		}
	}

}
