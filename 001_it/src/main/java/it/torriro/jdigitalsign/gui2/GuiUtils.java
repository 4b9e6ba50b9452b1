/*
 * Shared Swing helpers for finding a visible parent window, showing an exception to the user, and
 * enabling or showing JavaBuilders controls by name. reportException turns a throwable into a
 * title, optional details and a stack trace, and logs it at debug level. It then shows
 * ExceptionDialog on the event dispatch thread, blocking the caller until the dialog returns.
 */
package it.torriro.jdigitalsign.gui2;

import it.torriro.jdigitalsign.main2.ExceptionDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.DownloadFailedException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.javabuilders.BuildResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GuiUtils
{
    private static final Logger logger = LoggerFactory.getLogger(GuiUtils.class);

    public static Window getActiveWindow()
    {
        Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // Climbs the owner chain until a visible window is found, so dialogs are not parented to
        // hidden windows; returns null when nothing is active or no ancestor is visible.
        while (activeWindow != null && ! activeWindow.isVisible())
        {
            activeWindow = activeWindow.getOwner();
        }
        return activeWindow;
    }

    public static void reportException(Throwable e, String message, Object... args)
    {
        // Cancellations and failed downloads are dropped silently, with no log and no dialog.
        if(e instanceof CancelException)
            return;
        if(e instanceof DownloadFailedException)
            return;

        String title = null;
        String details = null;
        String stack = null;

        // A LocalizedException message is used as the title as is; otherwise the key is looked up
        // and formatted, e.g. pattern "Cannot open {0}" with args "a.p7m" gives "Cannot open
        // a.p7m", and the throwable's own message becomes the details.
        if(e instanceof LocalizedException)
        {
            title = e.getLocalizedMessage();
        }
        else
        {
            title = MessageFormat.format(
                LocalizationRes.getString(message),
                args);
            if(e != null)
                details = e.getLocalizedMessage();
        }

        if(e != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            stack = sw.toString();
        }

        logger.debug(title, e);

        final String stitle = title;
        final String sdetails = details;
        final String sstack = stack;
        try
        {
            Runnable runnable = new Runnable() {
                @Override public void run() {
                    ExceptionDialog dlg = new ExceptionDialog(stitle, sdetails, sstack);
                    dlg.setVisible(true);
                }
            };
            // Runs directly when already on the dispatch thread, because invokeAndWait throws an
            // Error if called from it.
            if(EventQueue.isDispatchThread())
                runnable.run();
            else
                SwingUtilities.invokeAndWait(runnable);
        }
        catch (Throwable t) {
            // Any failure while showing the dialog, including interruption, is only logged, so
            // reporting never throws back to the caller.
            logger.warn("error showing error dialog", t);
        }
    }

    public static void enableControls(BuildResult buildResult, boolean enable, String... controls)
    {
        for (String control : controls)
        {
            Object obj = buildResult.get(control);
            // Names absent from the build result, or objects that are neither Component nor
            // Action, are skipped.
            if(obj instanceof Component)
                ((Component)obj).setEnabled(enable);
            else if(obj instanceof Action)
                ((Action)obj).setEnabled(enable);
        }
    }

    public static void showControls(BuildResult buildResult, boolean show, String... controls)
    {
        // Unlike enableControls, each name must resolve to a Component, or the cast fails.
        for (String control : controls)
            ((Component)buildResult.get(control)).setVisible(show);
    }
}
