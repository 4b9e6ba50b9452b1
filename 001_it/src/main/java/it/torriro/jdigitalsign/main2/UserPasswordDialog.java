/*
 * Prompts for a user name, a password, or both. Built from JAAS callbacks, it writes the entered
 * values into the name and password callbacks when ok is pressed. Built from flags, it has no
 * callbacks, and the caller reads getUserName and getPassword instead. Both constructors share
 * init, which hides the rows that are not needed, sets focus and packs the dialog.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The dialog that asks for user name and password.
 */
public class UserPasswordDialog extends BaseDialog {

    /**
     * Null when the flag constructor is used or when the array has no callback of that kind.
     */
    private final NameCallback nameCallback;
    private final PasswordCallback passwordCallback;

    protected JTextField title2;
    protected JTextField txtUser;
    protected JPasswordField pwdPassword;

    /**
     * Creates new form UserPasswordDialog
     *
     * @param sf The service factory
     * @param title Window title
     * @param title2 Message
     * @param callbacks Callbacks used in the form
     */
    public UserPasswordDialog(ServiceFactory sf, String title, String title2, Callback[] callbacks) {
        super(GuiUtils.getActiveWindow());
        create(sf, SettingsForGui.PERSIST_FORM_NONE);
        NameCallback nameCallback = null;
        PasswordCallback passwordCallback = null;
        // Callbacks of other types are ignored; if two of the same kind appear, the later one is
        // used.
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                nameCallback = (NameCallback) callback;
            }
            if (callback instanceof PasswordCallback) {
                passwordCallback = (PasswordCallback) callback;
            }
        }

        // Each row is shown only if a callback of its kind was found.
        init(title, title2, nameCallback != null, passwordCallback != null);
        this.nameCallback = nameCallback;
        this.passwordCallback = passwordCallback;
    }

    /**
     * Creates new form UserPasswordDialog
     *
     * @param sf The service factory
     * @param title Window title
     * @param title2 Message
     * @param needUser If the user name is needed
     * @param needPassword If the password is needed
     */
    public UserPasswordDialog(ServiceFactory sf, String title, String title2, boolean needUser, boolean needPassword) {
        super(GuiUtils.getActiveWindow());
        create(sf, SettingsForGui.PERSIST_FORM_NONE);
        nameCallback = null;
        passwordCallback = null;
        init(title, title2, needUser, needPassword);
    }

    private void init(String title, String title2, boolean needUser, boolean needPassword) {
        if (title != null) {
            setTitle(title);
        }
        // A null message hides the message field instead of leaving it empty.
        if (title2 == null) {
            this.title2.setVisible(false);
        } else {
            this.title2.setText(title2);
        }
        // Label and field are hidden together, looked up by their builder names.
        if (!needUser) {
            GuiUtils.showControls(buildResult, false, "userLabel", "txtUser");
        }
        if (!needPassword) {
            GuiUtils.showControls(buildResult, false, "passwordLabel", "pwdPassword");
        }

        // The user field takes focus when it is shown; the password field takes focus only when it
        // is the sole input.
        if (needPassword && !needUser) {
            pwdPassword.requestFocusInWindow();
        }
        if (needUser) {
            txtUser.requestFocusInWindow();
        }

        // Packs after hiding rows so the dialog shrinks to the remaining controls.
        pack();
    }

    /**
     * Only the callbacks that are present are filled; the result is then set to OK.
     */
    protected void ok() {
        if (nameCallback != null) {
            nameCallback.setName(txtUser.getText());
        }
        if (passwordCallback != null) {
            passwordCallback.setPassword(pwdPassword.getPassword());
        }
        setModalResult(JOptionPane.OK_OPTION);
        close();
    }

    public String getUserName() {
        return txtUser.getText();
    }

    /**
     * JPasswordField returns a new array on each call, so the caller can clear it after use.
     */
    public char[] getPassword() {
        return pwdPassword.getPassword();
    }
}
