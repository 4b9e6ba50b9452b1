/*
 * Holds the machinery that runs one background transfer at a time while a progress GUI is
 * displayed. download stores the worker, starts it on a new thread, calls showGui, and then reads
 * the worker's error. A CancelException is rethrown unchanged, any other error is wrapped in
 * DownloadFailedException, and the worker field is cleared in every case so a later download can
 * start. Cancel requests from the GUI reach queryCancel through the listener registered in the
 * constructor, which forwards them to the current worker.
 */
package it.torriro.jdigitalsign.net;

import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.DownloadFailedException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGuiListener;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloaderBase implements DownloadProgressGuiListener {

    public static enum Mode {
        userClose,
        autoClose;
    }

    protected final DownloadProgressGui gui;

    protected final InternetConnector connector;

    /**
     * Workers pass true to downloadFinished only when this is autoClose.
     */
    protected Mode mode = Mode.userClose;

    /**
     * Non-null only while a download call is running; the subclasses' download methods and this
     * one refuse to start while it is set.
     */
    protected DownloaderWorkerBase worker;

    protected static abstract class DownloaderWorkerBase implements Runnable {

        /**
         * Atomic because it is set from the cancel path and read by the worker thread.
         */
        protected final AtomicBoolean canceled = new AtomicBoolean(false);

        /**
         * Written by the worker's run; null means the transfer succeeded.
         */
        protected LocalizedException error;

        public abstract void queryCancel();

        public LocalizedException getError() {
            return error;
        }

    }

    public DownloaderBase(final DownloadProgressGui gui, final InternetConnector connector) {
        this.gui = gui;
        this.connector = connector;
        // Registers this object so that cancel requests from the GUI arrive at queryCancel.
        gui.setProgressListener(this);
    }

    public void download(final String url, final DownloaderWorkerBase worker) throws LocalizedException {
        if (this.worker != null) {
            throw UnexpectedException.makeUnexpectedException(null);
        }
        gui.setUrl(url);
        this.worker = worker;
        try {
            new Thread(worker).start();

            // The error is read only after showGui returns.
            gui.showGui();

            final LocalizedException e = worker.getError();
            if (e != null) {
                // A cancellation passes through unwrapped, so callers can tell it apart from a
                // real failure.
                if (e instanceof CancelException) {
                    throw e;
                }
                throw new DownloadFailedException(e);
            }
        } finally {
            this.worker = null;
        }
    }

    @Override
    public void queryCancel() {
        // Outside a download the worker is null, so a cancel request is ignored.
        if (worker != null) {
            worker.queryCancel();
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(final Mode mode) {
        this.mode = mode;
    }

}
