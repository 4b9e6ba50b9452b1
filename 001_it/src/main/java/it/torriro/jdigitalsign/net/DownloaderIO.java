/*
 * Implements a generic two-phase transfer on a worker thread. The worker connects, optionally
 * sends the source stream over the connection, then optionally copies the connection's reply into
 * the target stream, updating the progress GUI in each phase. Subclasses supply how to connect,
 * obtain and close the connection streams, read the content length and close the connection
 * itself. The monitor guards the two connection stream fields: run sets and clears them, while
 * queryCancel, called from another thread, closes whichever is open so that a blocked read or
 * write fails. After the connection is closed, run reports cancellation, failure or success to the
 * GUI.
 */
package it.torriro.jdigitalsign.net;

import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloaderIO extends DownloaderBase {

    /**
     * Size in bytes of the buffer used for each copy.
     */
    public static final int BUFFER_SIZE = 8192;

    protected abstract class DownloaderWorkerIO extends DownloaderWorkerBase {

        /**
         * Guards connectionos and connectionis between run and queryCancel.
         */
        private final Object monitor = new Object();

        private final InputStream source;
        private final OutputStream target;

        private OutputStream connectionos;
        private InputStream connectionis;

        public DownloaderWorkerIO(final InputStream source, final OutputStream target) {
            this.source = source;
            this.target = target;
        }

        protected abstract void connect() throws IOException;

        protected abstract OutputStream getOutputStream() throws IOException;

        protected abstract InputStream getInputStream() throws IOException;

        protected abstract void close(final Closeable os) throws IOException;

        protected abstract int getContentLength(final InputStream connectionis) throws IOException;

        protected abstract void close() throws IOException;

        @Override
        public void run() {
            try {
                // Passes -1 as the total, the same value used below for an unknown length.
                gui.initializeProgress("msg.connecting", -1);
                try {

                    connect();

                    // A null source skips the send phase; a null target below skips the receive
                    // phase.
                    if (source != null) {
                        // The assignment is made under the monitor so that queryCancel sees either
                        // no stream or the opened one.
                        synchronized (monitor) {
                            connectionos = getOutputStream();
                        }
                        try {
                            // available() counts only the bytes readable without blocking, so this
                            // total is exact only for sources such as in-memory streams.
                            gui.initializeProgress("msg.sending", source.available());

                            try {
                                // notifyAfterRead is false, so progress is updated after each
                                // write.
                                copyStream(source, connectionos, false, -1);
                            } catch (final IOException e) {
                                throw new LocalizedException("error.send", e, e.getLocalizedMessage());
                            }
                        } finally {
                            synchronized (monitor) {
                                try {
                                    close(connectionos);
                                } finally {
                                    // Clearing the field keeps a later queryCancel from closing
                                    // the stream a second time.
                                    connectionos = null;
                                }
                            }
                        }
                    }

                } catch (final IOException e) {
                    // IOExceptions from connect, from opening the output stream, or from closing
                    // it are reported as connect errors.
                    throw new LocalizedException("error.connect", e, e.getLocalizedMessage());
                }
                try {
                    if (target != null) {
                        synchronized (monitor) {
                            connectionis = getInputStream();
                        }
                        // The length is read after the stream is open, because some subclasses
                        // derive it from the stream itself.
                        final int len = getContentLength(connectionis);

                        try {
                            gui.initializeProgress("msg.receiving", len);

                            // notifyAfterRead is true, so progress is updated from the
                            // end-of-stream check after each read.
                            copyStream(connectionis, target, true, len);
                        } finally {
                            synchronized (monitor) {
                                try {
                                    close(connectionis);
                                } finally {
                                    connectionis = null;
                                }
                            }
                        }
                    }

                } catch (final IOException e) {
                    throw new LocalizedException("error.receive", e, e.getLocalizedMessage());
                }

            } catch (final Throwable t) {
                if (t instanceof LocalizedException) {
                    error = (LocalizedException) t;
                } else {
                    error = new LocalizedException("error.connect", t, t.getLocalizedMessage());
                }
            } finally {
                try {
                    // Closing the connection always runs; its IOException is dropped because the
                    // outcome is already decided.
                    close();
                } catch (final IOException e) {
                    // ignore
                }
            }
            // Cancellation is checked first, so a failure caused by cancel closing the streams is
            // reported as a cancel, and error becomes a CancelException that download rethrows
            // unchanged.
            if (canceled.get()) {
                gui.downloadCanceled();
                error = new CancelException();
            } else if (error != null) {
                gui.downloadFailed(error);
            } else {
                gui.downloadFinished(Mode.autoClose.equals(mode));
            }
        }

        /**
         * Wraps StreamUtils.copyStream with a listener that stops the copy once canceled is set,
         * and turns a false result into a CancelException. notifyAfterRead selects whether
         * progress is reported after writes or after the end-of-stream check.
         */
        private void copyStream(final InputStream from, final OutputStream to, final boolean notifyAfterRead, final int length) throws CancelException, IOException {
            final boolean result = StreamUtils.copyStream(from, to, false, length, BUFFER_SIZE, new StreamUtils.CopyListener() {

                @Override
                public boolean afterWrite(final int len) {
                    if (canceled.get()) {
                        return false;
                    }
                    if (!notifyAfterRead) {
                        gui.updateProgress(len);
                    }
                    return true;
                }

                @Override
                public boolean afterRead(final int len) {
                    return !canceled.get();
                }

                @Override
                public void afterCheckEof(final int len) {
                    if (notifyAfterRead) {
                        gui.updateProgress(len);
                    }
                }
            });

            if (!result) {
                throw new CancelException();
            }
        }

        @Override
        public void queryCancel() {
            synchronized (monitor) {
                // Only the first call closes anything; later calls return at once.
                if (!canceled.compareAndSet(false, true)) {
                    return;
                }
                try {

                    // Because run assigns and clears these fields under the same monitor, a stream
                    // is never closed while it is only half set up or already released.
                    if (connectionos != null) {
                        close(connectionos);
                    }
                    if (connectionis != null) {
                        close(connectionis);
                    }
                    close();
                } catch (final IOException e) {
                    // can't handle
                }
            }
        }

    }

    public DownloaderIO(final DownloadProgressGui gui, final InternetConnector connector) {
        super(gui, connector);
    }
}
