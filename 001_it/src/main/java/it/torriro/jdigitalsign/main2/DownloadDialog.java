/*
 * Shows the progress of a download and lets the user cancel it. A downloader drives it through the
 * DownloadProgressGui methods from any thread: text and progress updates are queued onto the Swing
 * event thread with invokeLater, while showing and hiding wait for the change to complete. The
 * finished flag and the listener decide what cancel does. Once a download finishes without closing
 * the dialog, the button is relabelled and a one-second timer hides the dialog.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.DefaultSwingJavaBuilderConfig;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGuiListener;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.javabuilders.Builder;

/**
 * A dialog showing the progress of a download.
 */
public class DownloadDialog extends JDialog implements DownloadProgressGui {

    /**
     * Not assigned anywhere in this class; the Builder.build call in the constructor fills them,
     * so they are null before it runs.
     */
    protected JTextField url;
    protected JTextField progressmsg;
    protected JProgressBar progress;
    protected JButton cancelButton;

    /**
     * Written only on the event thread in downloadFinished, and read by cancel; once true, cancel
     * just hides the dialog.
     */
    private boolean finished;
    /**
     * Stays null until setProgressListener is called, and while it is null cancel only hides the
     * dialog.
     */
    private DownloadProgressGuiListener listener;

    /**
     * Kept in a field so its own action listener can reach it and stop it.
     */
    private Timer timer;

    /**
     * Creates new form DownloadDialog
     */
    public DownloadDialog() {
        super(GuiUtils.getActiveWindow());
        // Creates the components and binds the fields above, so it must run before any code that
        // touches them.
        Builder.build(DefaultSwingJavaBuilderConfig.getDefaultInstance(), this);
        setLocationRelativeTo(GuiUtils.getActiveWindow());
        setIconImage(BaseDialog.DEFAULT_ICON.getImage());
    }

    /**
     * While a download is running with a listener attached, cancelling only sends the request to
     * the listener; the dialog stays open until downloadCanceled or another end call hides it.
     */
    protected void cancel() {
        if(finished || listener == null) {
            setVisible(false);
        } else {
            listener.queryCancel();
        }
    }

    @Override
    public void showGui() {
        showGui(true);
    }

    /**
     * Runs directly on the event thread, because SwingUtilities.invokeAndWait throws when called
     * from it; from any other thread the caller blocks until the visibility has changed. Any
     * failure, such as an interruption while waiting, is rethrown wrapped by UnexpectedException.
     */
    private void showGui(final boolean show) {
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setVisible(show);
                }
            };
            if(EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeAndWait(runnable);
            }
        } catch( Throwable t ) {
            throw UnexpectedException.makeUnexpectedException(t);
        }
    }

    @Override
    public void setGuiTitle(final String title) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setTitle(LocalizationRes.getString(title));
            }
        });

    }

    @Override
    public void setUrl(final String urlText) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                url.setText(urlText);
            }
        });
    }

    @Override
    public void initializeProgress(final String title, final int max,
            final Object... args) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressmsg.setText(LocalizationRes.formatString(title, args));
                // A negative max means the total is unknown; for example -1 switches the bar to
                // indeterminate mode, while 0 or more resets the bar to 0 of max.
                if(max >= 0) {
                    progress.setIndeterminate(false);
                    progress.setMaximum(max);
                    progress.setValue(0);
                } else {
                    progress.setIndeterminate(true);
                }
            }
        });

    }

    @Override
    public void updateProgress(final int step) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The read and the write both happen on the event thread, so queued steps add up
                // in order; for example 40 plus a step of 10 gives 50.
                progress.setValue(progress.getValue() + step);
            }
        });
    }

    @Override
    public void setProgress(final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progress.setValue(value);
            }
        });
    }

    @Override
    public void setProgressListener(DownloadProgressGuiListener listener) {
        this.listener = listener;
    }

    @Override
    public void downloadCanceled() {
        showGui(false);
    }

    @Override
    public void downloadFinished(boolean closeDialog) {
        if(closeDialog) {
            showGui(false);
        } else {
            // The dialog stays open briefly so the user can see completion: the button now reads
            // Close, cancel just hides, and the timer hides the dialog after 1000 ms.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setText(LocalizationRes.getString("button.close")); //$NON-NLS-1$
                    finished = true;
                    timer = new Timer(1000, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            timer.stop();
                            showGui(false);
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            });
        }
    }

    @Override
    public void downloadFailed(Exception e) {
        // The error is reported before the dialog is hidden.
        GuiUtils.reportException(e, "errordesc.connectServer");
        showGui(false);
    }
}
