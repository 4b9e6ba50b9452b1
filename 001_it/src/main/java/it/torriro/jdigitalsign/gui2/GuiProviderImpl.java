/*
 * Implements the GuiProvider callbacks with Swing dialogs, so non-GUI code can ask the user to
 * trust a signer, confirm a download, enter credentials or a smartcard PIN. Each method that shows
 * a modal dialog checks its modal result and throws CancelException unless it is OK. Otherwise it
 * returns a new DownloadDialog for progress reporting. The ServiceFactory from setServiceFactory
 * is handed to the dialogs and used for the product name, so it should be set before any prompt
 * runs.
 */
package it.torriro.jdigitalsign.gui2;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.main2.DownloadDialog;
import it.torriro.jdigitalsign.main2.ExplainDialog;
import it.torriro.jdigitalsign.main2.UserPasswordDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;

import javax.security.auth.callback.Callback;
import javax.swing.JOptionPane;

public class GuiProviderImpl implements GuiProvider
{
    /**
     * Null until setServiceFactory is called; it is passed to every dialog built here.
     */
    private ServiceFactory sf;

    @Override
    public void setServiceFactory(ServiceFactory sf)
    {
        this.sf = sf;
    }

    @Override
    public void reportException(Throwable t, String message, Object... args)
    {
        GuiUtils.reportException(t, message, args);
    }

    @Override
    public boolean promptTrustCnipaSigner(String subject)
    {
        // "No" sits at index 1 and is passed below as the initial value, so pressing Enter
        // declines.
        Object[] options =
        {
            LocalizationRes.getString("button.yes"),
            LocalizationRes.getString("button.no") // risposta di default
        };
        int n = JOptionPane.showOptionDialog(GuiUtils.getActiveWindow(),
            LocalizationRes.formatString("msg.trustCnipaFingerprint", subject),
            DefinesConst.getProductName(sf),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[1]);
        // showOptionDialog returns the chosen index, so index 0 ("yes") equals YES_OPTION; closing
        // the window returns CLOSED_OPTION and counts as no.
        return n == JOptionPane.YES_OPTION;
    }

    @Override
    public DownloadProgressGui queryDownloadTrustedDb(String path, String url)
        throws LocalizedException
    {
        ExplainDialog dlg = new ExplainDialog(ExplainDialog.Mode.trustedzip, sf, path, url);
        dlg.setVisible(true);
        if(dlg.getModalResult() != JOptionPane.OK_OPTION)
            throw new CancelException();
        else
            return new DownloadDialog();
    }

    @Override
    public DownloadProgressGui queryCrlUpdate(String uri, boolean forceSilent)
        throws LocalizedException
    {
        // uri and forceSilent are not read; a progress dialog is returned without asking the user.
        return new DownloadDialog();
    }

    @Override
    public DownloadProgressGui queryTimestamp(String title, String title2, Callback[] callbacks)
        throws LocalizedException
    {
        // A null callbacks array means no credentials are needed, so the prompt is skipped and
        // only the progress dialog is returned.
        if(callbacks != null)
        {
            UserPasswordDialog dlg = new UserPasswordDialog(sf, title, title2, callbacks);
            dlg.setVisible(true);
            if(dlg.getModalResult() != JOptionPane.OK_OPTION)
                throw new CancelException();
        }

        return new DownloadDialog();
    }

    @Override
    public DownloadProgressGui querySoapCall()
    {
        return new DownloadDialog();
    }

    @Override
    public char[] loginSmartcard(String device)
        throws LocalizedException
    {
        UserPasswordDialog dlg = new UserPasswordDialog(sf,
            LocalizationRes.getString("userPwdDlg.titleSmartcard"),
            device,
            false, true);
        dlg.setVisible(true);
        if(dlg.getModalResult() != JOptionPane.OK_OPTION)
            throw new CancelException();
        // Reached only when the dialog ended with OK.
        return dlg.getPassword();
    }
}
