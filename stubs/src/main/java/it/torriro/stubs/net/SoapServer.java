package it.torriro.stubs.net;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in base for the SOAP 1.1 services the program calls through JAX-WS (activation, CoSign):
 * reads the envelope, hands the first element of the body to the operation of the same local name and
 * sends back its reply in an envelope, or a SOAP fault (HTTP 500).
 */
public class SoapServer extends LoopbackHttpServer {

	public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * One operation: the request element in, the XML of the reply element out.
	 */
	public interface Operation {
		String call(Element request) throws Exception;
	}

	/**
	 * A fault to send back: code (Client or Server), text, and the XML of the detail entry (or null).
	 */
	public static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		final String detail;

		public Fault(String code, String message, String detail) {
			super(message);
			this.code = code;
			this.detail = detail;
		}
	}

	public SoapServer() throws java.io.IOException {
		super();
	}

	/**
	 * Serves a SOAP port at a path.
	 * @param path			the path
	 * @param operations	the operations by the local name of their request element
	 */
	protected void port(String path, Map<String, Operation> operations) {
		handle(path, exchange -> {
			String reply;
			int status = 200;
			try {
				Element request = bodyElement(readBody(exchange));
				Operation operation = operations.get(request.getLocalName());
				if (operation == null)
					throw new Fault("Client", "Unknown operation " + request.getLocalName(), null);
				reply = operation.call(request);
			} catch (Fault f) {
				status = 500;
				reply = fault(f.code, f.getMessage(), f.detail);
			} catch (Exception e) {
				status = 500;
				reply = fault("Server", String.valueOf(e), null);
			}
			send(exchange, status, reply);
		});
	}

	private static Element bodyElement(byte[] envelope) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope)).getDocumentElement();
		Element body = child(root, "Body");
		Element request = body == null ? null : firstElement(body);
		if (request == null)
			throw new Fault("Client", "No SOAP body", null);
		return request;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	/**
	 * @return	the first child element of that local name, or null
	 */
	protected static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	/**
	 * @return	the text of the first child element of that local name, or null if absent or nil
	 */
	protected static String text(Element parent, String localName) {
		Element e = child(parent, localName);
		if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")))
			return null;
		return e.getTextContent();
	}

	/**
	 * @return	an element in the default namespace with escaped text, or nothing for null
	 */
	protected static String element(String name, String value) {
		if (value == null)
			return "";
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static String fault(String code, String message, String detail) {
		return "<S:Fault><faultcode>S:" + code + "</faultcode>" + element("faultstring", message)
				+ (detail == null ? "" : "<detail>" + detail + "</detail>") + "</S:Fault>";
	}

	private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENVELOPE_NS + "\"><S:Body>"
				+ body + "</S:Body></S:Envelope>";
		reply(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

}
