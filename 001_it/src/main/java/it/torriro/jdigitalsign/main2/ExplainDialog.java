/*
 * Asks the user to confirm a refresh, either of the trusted zip or of the revocation lists. The
 * mode chosen in the constructor sets the title, logo, explanation text and labels. The zip mode
 * shows both a path and a URL; the CRL mode shows only the URL. ok records OK as the result and
 * closes.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ExplainDialog extends BaseDialog {

    /**
     * Any other value, including null, skips both branches and leaves the texts as the builder
     * created them.
     */
    public enum Mode {
        crl, trustedzip
    }
    protected JLabel logo;
    protected JEditorPane explainText;
    protected JLabel pathTitle;
    protected JTextField path;
    protected JLabel urlTitle;
    protected JTextField url;
    protected JLabel question;

    /**
     * Creates new form ExplainDialog
     *
     * @param mode How the dialog behaves
     * @param sf The service factory
     * @param path The path to show
     * @param url The URL to use
     */
    public ExplainDialog(Mode mode, ServiceFactory sf, String path, String url) {
        super(GuiUtils.getActiveWindow());
        create(sf);

        // Calling equals on the constant means a null mode does not throw.
        if (Mode.trustedzip.equals(mode)) {
            setTitle(LocalizationRes.getString("explainDialog.explainTitleZip"));
            ImageIcon logo = new ImageIcon(getClass().getResource("/it/torriro/res/logo_cnipa.png"));
            this.logo.setIcon(logo);
            explainText.setText(LocalizationRes.getString("explainDialog.explainZipText"));
            pathTitle.setText(LocalizationRes.getString("explainDialog.refreshTrustedZip"));
            this.path.setText(path);
            urlTitle.setText(LocalizationRes.getString("explainDialog.refreshDbPrompt"));
            this.url.setText(url);
            question.setText(LocalizationRes.getString("explainDialog.proceedQuestion"));
        } else if (Mode.crl.equals(mode)) {
            setTitle(LocalizationRes.getString("explainDialog.explainTitleCrl"));
            ImageIcon logo = new ImageIcon(getClass().getResource("/it/torriro/res/logo_blue.png"));
            this.logo.setIcon(logo);
            explainText.setText(LocalizationRes.getString("explainDialog.explainCrlText"));
            // In CRL mode the path row is hidden and the path argument is ignored.
            pathTitle.setVisible(false);
            this.path.setVisible(false);
            urlTitle.setText(LocalizationRes.getString("explainDialog.refreshCrlPrompt"));
            this.url.setText(url);
            question.setText(LocalizationRes.getString("explainDialog.proceedQuestion"));
        }
    }

    /**
     * Stores OK as the modal result before closing, so the caller can tell acceptance from other
     * ways of closing.
     */
    protected void ok() {
        setModalResult(JOptionPane.OK_OPTION);
        close();
    }
}
