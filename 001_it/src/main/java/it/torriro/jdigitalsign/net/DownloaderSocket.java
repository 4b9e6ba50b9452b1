/*
 * Runs a send-then-receive exchange over a plain socket through its parent's generic stream
 * transfer while the progress GUI is shown. The caller supplies the socket and endpoint. The
 * worker connects through the shared connector, writes the source to the socket's output stream,
 * and copies its input stream into the target. Closing the socket is the only real close step, so
 * when cancel calls close() it also ends both streams and unblocks a pending read or write.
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
import java.net.InetSocketAddress;
import java.net.Socket;

public class DownloaderSocket extends DownloaderIO {

    /**
     * The handler receives the reply stream before copying starts, so any bytes it reads there are
     * not copied to the target.
     */
    public interface SocketHandler {

        int getContentLength(InputStream is) throws IOException;
    }

    private class DownloaderWorker extends DownloaderIO.DownloaderWorkerIO {

        private final Socket socket;
        private final InetSocketAddress endpoint;
        private final SocketHandler handler;

        public DownloaderWorker(final Socket socket, final InetSocketAddress endpoint, final SocketHandler handler, final InputStream source, final OutputStream target) {
            super(source, target);
            this.socket = socket;
            this.endpoint = endpoint;
            this.handler = handler;
        }

        @Override
        protected void connect() throws IOException {
            connector.connect(socket, endpoint);
        }

        @Override
        protected OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        protected InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        /**
         * A socket's streams close the socket itself, so closing the output stream after sending
         * would end the receive phase too.
         */
        @Override
        protected void close(final Closeable stream) throws IOException {
            // the streams are closed together with the socket in close()
        }

        @Override
        protected int getContentLength(final InputStream connectionis) throws IOException {
            if (handler != null) {
                return handler.getContentLength(connectionis);
            }
            // Without a handler the length is unknown, and -1 is passed on to the progress GUI.
            return -1;
        }

        @Override
        protected void close() throws IOException {
            socket.close();
        }

    }

    public DownloaderSocket(final DownloadProgressGui gui, final InternetConnector connector) {
        super(gui, connector);
    }

    public void download(final Socket socket, final InetSocketAddress endpoint, final InputStream source, final OutputStream target, final SocketHandler handler) throws LocalizedException {
        if (worker != null) {
            throw UnexpectedException.makeUnexpectedException(null);
        }
        // The endpoint's text form stands in as the label the GUI shows as the URL.
        super.download(endpoint.toString(), new DownloaderWorker(socket, endpoint, handler, source, target));
    }

}
