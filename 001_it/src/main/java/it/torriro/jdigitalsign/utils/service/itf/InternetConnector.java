/*
 * Network service that prepares and opens connections. It covers URL connections with optional
 * headers, SOAP ports through BindingProvider, raw sockets and LDAP directory contexts, and it
 * also supplies a Timer. Setup and connect are separate calls, so a caller sets up a URLConnection
 * first and then passes it to connect.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.service.Service;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URLConnection;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.xml.ws.BindingProvider;

public interface InternetConnector extends Service {
	public URLConnection setupConnection(String url) throws IOException;

	public URLConnection setupConnection(String url, Map<String, String> headers) throws IOException;

	/**
	 * Works on the given port in place and returns nothing.
	 */
	public void setupSoapConnection(BindingProvider port);

	public void connect(URLConnection crlConn) throws IOException;

	public void connect(Socket socket, SocketAddress address) throws IOException, SocketException;

	DirContext setupLdapContext(Properties env) throws NamingException;

	public Timer queryTimer();

}
