package it.torriro.stubs.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for a time-stamping authority (TSA) as the program's timestamp accounts reach it
 * (it.torriro.jdigitalsign.net.timestamp): one BouncyCastle TimeStampTokenGenerator behind the three protocols
 * <ul>
 * <li>"Specifiche RFC3161": HTTP POST of a DER TimeStampReq (application/timestamp-query) to {@link #getUrl()},
 *     with Basic authentication when credentials are set; the reply is the DER TimeStampResp;</li>
 * <li>"IT Telecom (Authenticated)": form POST to {@link #getTelecomUrl()} of the base64 fields
 *     tsreq, username and password; the reply is {@code status=emitted&tsatoken=<base64 TimeStampResp>}
 *     or {@code status=rejected&error_code=..&error_message=..};</li>
 * <li>"Specifiche RFC3161(TCP)" on {@link #getTcpPort()}: a 4-byte big-endian length, the flag 0x00 and the request;
 *     the reply is a 4-byte length, the flag 0x05 and the TimeStampResp.</li>
 * </ul>
 * The token echoes the request's imprint and hash algorithm, has the requested policy or the server's own,
 * carries a signingCertificateV2 attribute and, when asked, the TSA certificate.
 */
public class TimestampServer extends LoopbackHttpServer {

	/**
	 * The policy of the tokens whose request names none.
	 */
	public static final String DEFAULT_POLICY = "2.999.3161.1";

	private final PrivateKey key;
	private final X509Certificate certificate;

	private volatile String policy = DEFAULT_POLICY;
	private volatile String user;
	private volatile String password;

	private ServerSocket tcp;

	/**
	 * @param key          The TSA's signing key.
	 * @param certificate  Its certificate, with the extended key usage timeStamping only, critical (RFC 3161).
	 */
	public TimestampServer(PrivateKey key, X509Certificate certificate) throws IOException {
		this.key = key;
		this.certificate = certificate;
		handle("/tsa", this::handleRfc3161);
		handle("/telecom", this::handleTelecom);
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/**
	 * Makes the HTTP and Telecom protocols require this user and password (null for none).
	 */
	public void setCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Starts the HTTP protocols on the given port and the TCP one on a free port.
	 */
	@Override
	public void start(int port) throws IOException {
		start(port, 0);
	}

	/**
	 * @param httpPort  The port of the HTTP protocols, 0 for a free one.
	 * @param tcpPort   The port of the TCP protocol, 0 for a free one.
	 */
	public void start(int httpPort, int tcpPort) throws IOException {
		tcp = new ServerSocket();
		tcp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
		Thread acceptor = new Thread(this::acceptTcp, "TimestampServer-tcp");
		acceptor.setDaemon(true);
		acceptor.start();
		super.start(httpPort);
	}

	@Override
	public void stop() {
		super.stop();
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * @return  The address of the protocol "Specifiche RFC3161".
	 */
	public String getUrl() {
		return getUrl("/tsa");
	}

	/**
	 * @return  The address of the protocol "IT Telecom (Authenticated)".
	 */
	public String getTelecomUrl() {
		return getUrl("/telecom");
	}

	/**
	 * @return  The port of the protocol "Specifiche RFC3161(TCP)" (on 127.0.0.1).
	 */
	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	/**
	 * Answers a DER TimeStampReq with a TimeStampResp: a token, or a rejection for a request it can't serve.
	 */
	public TimeStampResponse respond(byte[] request) throws Exception {
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build(StandInCertificates.signatureAlgorithm(key), key, certificate),
				new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
				new ASN1ObjectIdentifier(policy));
		tokens.addCertificates(new JcaCertStore(Collections.singleton(certificate)));
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		TimeStampRequest parsed;
		try {
			parsed = new TimeStampRequest(request);
		} catch (IOException | IllegalArgumentException e) {
			return responses.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat, String.valueOf(e));
		}
		return responses.generate(parsed, StandInCertificates.nextSerial(), new Date());
	}

	private boolean isAuthorized(String givenUser, String givenPassword) {
		return (user == null) || (user.equals(givenUser) && String.valueOf(password).equals(givenPassword));
	}

	private void handleRfc3161(HttpExchange exchange) throws Exception {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String[] credentials = { null, null };
		if ((authorization != null) && authorization.startsWith("Basic ")) {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
		}
		byte[] request = readBody(exchange);
		if (!isAuthorized(credentials[0], (credentials.length > 1) ? credentials[1] : null)) {
			// no WWW-Authenticate challenge: the program sends the account's login with each request
			reply(exchange, 401, "text/plain", new byte[0]);
			return;
		}
		reply(exchange, 200, "application/timestamp-reply", respond(request).getEncoded());
	}

	private void handleTelecom(HttpExchange exchange) throws Exception {
		Map<String, byte[]> form = new HashMap<String, byte[]>();
		for (String field : new String(readBody(exchange), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				form.put(pair[0], Base64.getDecoder().decode(URLDecoder.decode(pair[1], "UTF-8")));
			}
		}
		String answer;
		if (!isAuthorized(utf8(form.get("username")), utf8(form.get("password")))) {
			answer = "status=rejected&error_code=401&error_message=authentication failed";
		} else if (!form.containsKey("tsreq")) {
			answer = "status=rejected&error_code=400&error_message=missing tsreq";
		} else {
			TimeStampResponse response = respond(form.get("tsreq"));
			if ((response.getStatus() == PKIStatus.GRANTED) || (response.getStatus() == PKIStatus.GRANTED_WITH_MODS)) {
				answer = "status=emitted&tsatoken=" + Base64.getEncoder().encodeToString(response.getEncoded());
			} else {
				answer = "status=rejected&error_code=" + response.getFailInfo().intValue() + "&error_message="
						+ response.getStatusString();
			}
		}
		reply(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String utf8(byte[] field) {
		return (field == null) ? null : new String(field, StandardCharsets.UTF_8);
	}

	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try (Socket socket = tcp.accept()) {
				socket.setSoTimeout(30000);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				byte[] request = new byte[in.readInt() - 1];
				byte flag = in.readByte();
				in.readFully(request);
				// tsaMsg (0) gets finalMsgRep (5); any other gets errorMsgRep (6) with a text
				byte[] answer = (flag == 0) ? respond(request).getEncoded()
						: ("unsupported flag " + flag).getBytes(StandardCharsets.UTF_8);
				out.writeInt(answer.length + 1);
				out.writeByte((flag == 0) ? 0x05 : 0x06);
				out.write(answer);
				out.flush();
			} catch (Exception e) {
				// the connection ends, the server goes on
			}
		}
	}

	/**
	 * Starts a TSA with a new key and self-signed certificate, printed in PEM.
	 * Arguments: [httpPort [tcpPort [user password]]], ports 0 (default) for free ones.
	 */
	public static void main(String[] args) throws Exception {
		KeyPair keys = StandInCertificates.newKeyPair();
		X509Certificate certificate = StandInCertificates.issue("CN=Stand-in TSA,O=DigitalSign Lite", keys.getPublic(),
				null, keys.getPrivate(), StandInCertificates.nextSerial(),
				new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
		TimestampServer server = new TimestampServer(keys.getPrivate(), certificate);
		if (args.length >= 4) {
			server.setCredentials(args[2], args[3]);
		}
		server.start((args.length > 0) ? Integer.parseInt(args[0]) : 0, (args.length > 1) ? Integer.parseInt(args[1]) : 0);
		System.out.println("Specifiche RFC3161:            " + server.getUrl());
		System.out.println("IT Telecom (Authenticated):    " + server.getTelecomUrl());
		System.out.println("Specifiche RFC3161(TCP):       127.0.0.1 port " + server.getTcpPort());
		System.out.println(StandInCertificates.toPem(certificate));
	}

}
