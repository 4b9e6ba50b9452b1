/*
 * Holds the program's network settings and hands out connections that use them: proxy host, port
 * and credentials are pushed into JVM-wide system properties and the default Authenticator, and a
 * timeout and attempt count are applied to URL, socket and SOAP connections. setServiceFactory
 * must run first; it registers for internet-option changes, and each change re-runs
 * updateSettings. Until then connTimeout and connAttempts stay zero. All connectors share the same
 * global proxy state, so a change affects every connection opened afterwards.
 */
package it.torriro.jdigitalsign.net;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetConnector implements SettingsListener, it.torriro.jdigitalsign.utils.service.itf.InternetConnector {

	/*
	 * types, constants and fields
	 */
	
	private static final Logger logger = LoggerFactory.getLogger(InternetConnector.class);

	/**
	 * Keys put into a SOAP binding provider's request context so that the JAX-WS runtime applies
	 * the request and connect timeouts.
	 */
	private static final String BP_REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
	private static final String BP_CONNECT_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";

	private ServiceFactory sf;

	/**
	 * Seconds, as every use multiplies it by 1000; 30 gives 30000 ms.
	 */
	private int connTimeout;
	private int connAttempts;
	/**
	 * A daemon timer, so it does not keep the JVM alive, and one instance is shared by every
	 * caller of queryTimer.
	 */
	private final Timer timer = new Timer(true);

	/*
	 * helper classes
	 */
	
	private static class ProxyAuthenricator extends Authenticator {

		private final PasswordAuthentication httpProxyAuth, 
				httpsProxyAuth, socksProxyAuth;

		private ProxyAuthenricator(ProtocolProxyOptions httpOptions, ProtocolProxyOptions httpsOptions, 
				ProtocolProxyOptions socksOptions)
				throws UnsupportedEncodingException, GeneralSecurityException {
			httpProxyAuth = new PasswordAuthentication(httpOptions.getLogin(), 
					httpOptions.getPassword().toCharArray());
			// When useProxyForAll is set the caller passes one options object three times, so
			// identity comparison shares one PasswordAuthentication.
			if (httpOptions == httpsOptions)
				httpsProxyAuth = httpProxyAuth;
			else
				httpsProxyAuth = new PasswordAuthentication(httpsOptions.getLogin(), 
						httpsOptions.getPassword().toCharArray());
			if (httpOptions == socksOptions)
				socksProxyAuth = httpProxyAuth;
			else
				socksProxyAuth = new PasswordAuthentication(socksOptions.getLogin(), 
						socksOptions.getPassword().toCharArray());
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			if (getRequestorType() != RequestorType.PROXY)
				return null;
			// "https" is tested before "http" because "https" also starts with "http" and would
			// otherwise get the http credentials.
			if (getRequestingProtocol().startsWith("https"))
				return httpsProxyAuth;
			if (getRequestingProtocol().startsWith("http"))
				return httpProxyAuth;

			// Any proxy protocol other than http or https, such as SOCKS, gets the socks
			// credentials.
			return socksProxyAuth;
		}

	}

	public InternetConnector() {
		configureHttps();
	}

	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;

		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		settings.addSettingListener(Topic.internetOptions, this);

		configureHttps();
		updateSettings();
	}

	@Override
	public void onSettingsChanged(Topic topic) {
		updateSettings();
	}

	/*
	 * private methods
	 */

	private void updateSettings() {
		try {
			// Needs sf, so this runs only after setServiceFactory.
			Settings configMgr = (Settings) sf.getService(ServiceName.Settings);

			boolean directConn = Boolean.parseBoolean(
					configMgr.getProperty2(ProtocolProxyOptions.PREFIX, "directConn"));
			if (directConn) {
				configureProxy(
						"http.proxyHost", null, "http.proxyPort", null);
				configureProxy(
						"https.proxyHost", null, "https.proxyPort", null);
				configureProxy(
						"socksProxyHost", null, "socksProxyPort", null);

				// Clearing the default authenticator stops stale proxy credentials from being
				// offered.
				Authenticator.setDefault(null);
			} else {
				
				// The http options stand in for https and socks unless useProxyForAll is false.
				ProtocolProxyOptions httpOptions = new ProtocolProxyOptions(configMgr, "http");
				ProtocolProxyOptions httpsOptions = httpOptions;
				ProtocolProxyOptions socksOptions = httpOptions;
				
				if (!Boolean.parseBoolean(
						configMgr.getProperty2(ProtocolProxyOptions.PREFIX, "useProxyForAll"))) {
					httpsOptions = new ProtocolProxyOptions(configMgr, "https");
					socksOptions = new ProtocolProxyOptions(configMgr, "socks");
				}

				configureProxy(
						"http.proxyHost", httpOptions.getAddress(), 
						"http.proxyPort", httpOptions.getPort());
				configureProxy(
						"https.proxyHost", httpsOptions.getAddress(), 
						"https.proxyPort", httpsOptions.getPort());
				configureProxy(
						"socksProxyHost", socksOptions.getAddress(), 
						"socksProxyPort", socksOptions.getPort());

				Authenticator.setDefault(
						new ProxyAuthenricator(httpOptions, httpsOptions, socksOptions));
			}

			// Passes this object and the names connTimeout and connAttempts to the settings
			// service, which exposes matching getters and setters here. If an earlier step throws,
			// this line is skipped and the old values remain, while proxy properties already set
			// stay in place.
			configMgr.loadObject(ProtocolProxyOptions.PREFIX, this, "connTimeout", "connAttempts");
		} catch (Exception e) {
			logger.error("cannot apply connection settings", e);
		}
	}
	
	private void configureProxy(String hostProp, String host, 
			String portProp, String port) {
		// Host and port are set together or cleared together: host "proxy" with an empty port
		// clears both, so a stale port never pairs with a new host.
		if (host != null && !"".equals(host) && port != null && !"".equals(port)) {
			System.setProperty(hostProp, host);
			System.setProperty(portProp, port);
		} else {
			System.clearProperty(hostProp);
			System.clearProperty(portProp);
		}
	}


	/*
	 * methods for standard approaches
	 */
	
	private void configureHttps() {
		// Server certificates are checked against the platform's trusted certificates, and their names by the default verifier
		SSLContext sslContent;
		try {
			sslContent = SSLContext.getInstance("SSL");
			sslContent.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContent.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			logger.error("cannot configure https", e);
		} catch (KeyManagementException e) {
			logger.error("cannot configure https", e);
		}
	}
	
	/*
	 * std approaches
	 */
	
	@Override
	public URLConnection setupConnection(String url) throws IOException {
		// Delegates with no extra request headers.
		Map<String, String> requestProps = Collections.emptyMap();
		return setupConnection(url, requestProps);
	}

	@Override
	public URLConnection setupConnection(String url,
			Map<String, String> requestProps) throws IOException {
		URL target = new URL(url);
		URLConnection connection = target.openConnection();

		// Both timeouts use the same value; a zero connTimeout means no timeout for URLConnection.
		connection.setConnectTimeout(connTimeout * 1000);
		connection.setReadTimeout(connTimeout * 1000);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		// Headers are set only on the returned, not yet connected connection; callers connect it
		// themselves, e.g. through connect below.
		for (Map.Entry<String, String> entry: requestProps.entrySet())
			connection.setRequestProperty(entry.getKey(), entry.getValue());

		return connection;
	}

	@Override
	public DirContext setupLdapContext(Properties props) throws NamingException {
		// Mutates the caller's Properties. A null map reaches InitialDirContext unchanged, so JNDI
		// takes its settings from system properties and resource files.
		if (props != null)
			props.setProperty(Context.INITIAL_CONTEXT_FACTORY, 
					"com.sun.jndi.ldap.LdapCtxFactory");
		return new InitialDirContext(props);
	}

	@Override
	public void setupSoapConnection(@SuppressWarnings("rawtypes") BindingProvider bp) {
		Map<String, Object> requestContext = bp.getRequestContext();

		requestContext.put(BP_REQUEST_TIMEOUT, connTimeout * 1000);
		requestContext.put(BP_CONNECT_TIMEOUT, connTimeout * 1000);
	}

	@Override
	public java.util.Timer queryTimer() {
		return timer;
	}

	@Override
	public void connect(URLConnection connection) throws IOException {
		// Tries up to connAttempts times and returns on the first success; with 3 attempts and
		// three failures the third exception is thrown.
		int i = connAttempts;
		IOException err = null;
		while (i > 0) {
			try {
				connection.connect();
				//connected
				return;
			} catch (IOException e) {
				err = e;
				--i;
			}
		}
		throw err;
	}

	@Override
	public void connect(Socket socket, SocketAddress endpoint)
			throws IOException, SocketException {
		int i = connAttempts;
		IOException err = null;
		while (i > 0) {
			try {
				// Each attempt waits at most connTimeout seconds to connect.
				socket.connect(endpoint, connTimeout * 1000);
				err = null;
				break;
			} catch (IOException e) {
				err = e;
				--i;
			}
		}
		if (err != null)
			throw err;
		// Once connected, the same value in milliseconds becomes the read timeout.
		socket.setSoTimeout(connTimeout * 1000);
	}

	/*
	 * getters & setters
	 */
	
	public int getConnTimeout() {
		return connTimeout;
	}

	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public int getConnAttempts() {
		return connAttempts;
	}

	public void setConnAttempts(int connAttempts) {
		this.connAttempts = connAttempts;
	}

}
