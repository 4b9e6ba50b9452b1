package it.torriro.stubs.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in base for the web servers the program talks to (timestamp authority, trusted list and CRL host,
 * OCSP responder): the JDK's HTTP server on 127.0.0.1, on the port given (0 picks a free one).
 * Subclasses add their handlers with {@link #handle(String, Handler)} before {@link #start(int)}.
 */
public class LoopbackHttpServer implements AutoCloseable {

	/**
	 * Answers one request; an exception becomes a 500 reply with its message.
	 */
	public interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	private final HttpServer server;

	public LoopbackHttpServer() throws IOException {
		server = HttpServer.create();
	}

	/**
	 * Serves the requests whose path starts with the given one.
	 */
	protected void handle(String path, Handler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	/**
	 * Starts listening on 127.0.0.1.
	 * @param port  The port, 0 for a free one (see {@link #getPort()}).
	 */
	public void start(int port) throws IOException {
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * @return  The address of a path on this server, as the program's settings and certificates name it.
	 */
	public String getUrl(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void close() {
		stop();
	}

	protected static byte[] readBody(HttpExchange exchange) throws IOException {
		try (InputStream is = exchange.getRequestBody()) {
			return is.readAllBytes();
		}
	}

	protected static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, (body.length == 0) ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

}
