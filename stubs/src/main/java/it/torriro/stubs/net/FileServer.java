package it.torriro.stubs.net;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the web hosts the program downloads trusted lists (CnipaTslStoreDownloader) and CRLs
 * (crlupd.DownloadWorker, the certificates' CRL distribution points) from: serves the bytes registered under
 * a path with {@link #put(String, byte[])}, else the file under that path in its root directory, if it has one.
 */
public class FileServer extends LoopbackHttpServer {

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Path root;

	public FileServer() throws IOException {
		this(null);
	}

	/**
	 * @param root  The directory whose files are served too, or null.
	 */
	public FileServer(Path root) throws IOException {
		this.root = root;
		handle("/", this::handleGet);
	}

	/**
	 * Serves (or replaces) the content at a path, e.g. "/tsl.xml"; its address is {@link #getUrl(String)}.
	 */
	public void put(String path, byte[] content) {
		files.put(path, content);
	}

	private void handleGet(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] content = files.get(path);
		if ((content == null) && (root != null)) {
			Path file = root.resolve(path.substring(1)).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				content = Files.readAllBytes(file);
			}
		}
		if (content == null) {
			reply(exchange, 404, "text/plain", new byte[0]);
		} else {
			reply(exchange, 200, "application/octet-stream", content);
		}
	}

	/**
	 * Serves a directory's files. Arguments: directory [port], port 0 (default) for a free one.
	 */
	public static void main(String[] args) throws Exception {
		FileServer server = new FileServer(Paths.get(args[0]).toAbsolutePath().normalize());
		server.start((args.length > 1) ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + server.root + " at " + server.getUrl("/"));
	}

}
