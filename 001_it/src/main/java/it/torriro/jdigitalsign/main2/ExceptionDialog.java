/*
 * Reports an error. It builds an HTML summary from an escaped message and an optional description.
 * When extended text is given, it goes into a collapsible pane; showHideStack opens and closes
 * that pane and swaps the toggle button's icon to match.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.DefaultSwingJavaBuilderConfig;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JTextAreaFixed;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.XmlUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.javabuilders.Builder;

/**
 * The exception reporting dialog.
 */
public class ExceptionDialog extends JDialog {

    /**
     * Icon shown while the pane is collapsed; hideStackIcon is shown while it is expanded.
     */
    private final Icon showStackIcon;
    private final Icon hideStackIcon;

    protected JEditorPane message;
    protected JButton showHideStack;
    protected JScrollPane stackPane;
    protected JTextAreaFixed stackText;

    /**
     * Creates new dialog
     * @param message The short message
     * @param description The description
     * @param extended An extended message
     */
    public ExceptionDialog(String message, String description, String extended) {
        super(GuiUtils.getActiveWindow());
        Builder.build(DefaultSwingJavaBuilderConfig.getDefaultInstance(), this);
        setLocationRelativeTo(GuiUtils.getActiveWindow());
        setIconImage(BaseDialog.DEFAULT_ICON.getImage());

        showStackIcon = new ImageIcon(getClass().getClassLoader().getResource("it/torriro/res/collapseDown.png")); //$NON-NLS-1$
        hideStackIcon = new ImageIcon(getClass().getClassLoader().getResource("it/torriro/res/collapseUp.png")); //$NON-NLS-1$

        // Manually update labels so they can be html
        final String nl = System.getProperty("line.separator"); //$NON-NLS-1$
        // The labels are built as HTML here, so user text passes through formatString to keep it
        // from being read as markup.
        final StringBuilder sb = new StringBuilder();
        sb.append("<HTML>"); //$NON-NLS-1$
        sb.append("<B>").append(LocalizationRes.getString("exceptionDlg.title")).append(": </B>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append(formatString(message));
        // Without a description, only the title line and the message appear.
        if(description != null) {
            sb.append(nl).append("<BR/><B>").append(LocalizationRes.getString("exceptionDlg.msgtitle")).append(": </B>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sb.append(formatString(description));
        }
        sb.append("</HTML>"); //$NON-NLS-1$
        this.message.setText(sb.toString());
        // Scrolls the pane back to the start of the text.
        this.message.setCaretPosition(0);

        // Without extended text, both the toggle button and the pane are hidden for good.
        if(extended == null) {
            showHideStack.setVisible(false);
            stackPane.setVisible(false);
        } else {
            stackText.setText(extended);
            stackText.setCaretPosition(0);
            // Flips whatever visibility the pane has at this point and sets the matching icon.
            showHideStack();
        }
    }

    private static String formatString(String raw) {
        // Escaping comes first so that the BR tags inserted afterwards are not escaped too; both
        // LF and CRLF line ends become one BR tag.
        return XmlUtils.escapeXml(raw, true).toString().replaceAll("\r?\n", "<BR/>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void showHideStack() {
        if(stackPane.isVisible()) {
            stackPane.setVisible(false);
            showHideStack.setIcon(showStackIcon);
        } else {
            stackPane.setVisible(true);
            showHideStack.setIcon(hideStackIcon);
        }
        // Resizes the dialog to fit the pane's new visibility.
        pack();
    }

    protected void ok() {
        setVisible(false);
    }
}
