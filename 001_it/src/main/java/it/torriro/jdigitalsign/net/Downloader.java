/*
 * Runs a request over a URLConnection on a worker thread while the progress GUI is shown. download
 * wraps the connection and the two optional streams in a worker and passes it to the inherited
 * download, which starts the worker and then calls showGui. The worker plugs the connection into
 * its parent's generic connect, send, receive sequence. Connecting goes through the shared
 * connector, the body is written to the connection's output stream, the reply is read from its
 * input stream, and the connection's content length sizes the receive progress.
 */
package it.torriro.jdigitalsign.net;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class Downloader extends DownloaderIO {

    private class DownloaderWorker extends DownloaderIO.DownloaderWorkerIO {

        private final URLConnection connection;

        public DownloaderWorker(final URLConnection connection, final InputStream source, final OutputStream target) {
            super(source, target);
            this.connection = connection;
        }

        @Override
        protected void connect() throws IOException {
            connector.connect(connection);
        }

        @Override
        protected OutputStream getOutputStream() throws IOException {
            return connection.getOutputStream();
        }

        @Override
        protected InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        protected void close(final Closeable stream) throws IOException {
            stream.close();
        }

        /**
         * The stream argument is ignored; URLConnection.getContentLength returns -1 when the
         * length is unknown.
         */
        @Override
        protected int getContentLength(final InputStream connectionis) {
            return connection.getContentLength();
        }

        /**
         * Only HTTP connections have a disconnect call; other connection types are left as they
         * are, since their streams are closed separately.
         */
        @Override
        protected void close() {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

    }

    public Downloader(final DownloadProgressGui gui, final InternetConnector connector) {
        super(gui, connector);
    }

    public void download(final URLConnection connection, final InputStream source, final OutputStream target) throws LocalizedException {
        // This check runs before connection.getURL() is read, so a second call during a running
        // download fails here without touching the new connection.
        if (worker != null) {
            throw UnexpectedException.makeUnexpectedException(null);
        }
        super.download(connection.getURL().toString(), new DownloaderWorker(connection, source, target));
    }

}
