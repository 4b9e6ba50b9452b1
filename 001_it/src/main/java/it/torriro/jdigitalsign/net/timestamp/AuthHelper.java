/*
 * Gathers the credentials for a timestamp server and opens the progress GUI for the request
 * through gui.queryTimestamp. The server settings choose one of three cases: no authentication, a
 * stored user with an encrypted password, or a prompt through name and password callbacks.
 * queryAuth must run before the getters, which then report whether credentials are needed and what
 * they are.
 */
package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * Ask and manage authentication information
 */
public class AuthHelper {

    private final Server server;
    private final GuiProvider gui;

    private boolean needAuth;
    /**
     * Set only when needAuth is true, so for a fresh instance without authentication both stay
     * null.
     */
    private String userName;
    private String password;

    public AuthHelper(Server server, GuiProvider gui) {
        this.server = server;
        this.gui = gui;
    }

    public DownloadProgressGui queryAuth() throws UnsupportedEncodingException, GeneralSecurityException, LocalizedException {
        // A null isAskPsw counts as false, and so does a null isAuthority below.
        needAuth = (server.isAskPsw() != null) && server.isAskPsw();
        if (!needAuth) {
            // not authenticated connection
            return gui.queryTimestamp(null, null, null);
        }

        boolean promptAuth = (server.isAuthority() != null) && server.isAuthority();
        if (!promptAuth) {
            // stored user and password
            userName = (server.getUser() == null) ? "" : server.getUser();
            // Missing values become empty strings so callers can concatenate without null checks,
            // and a stored password is decrypted here.
            password = (server.getPsw() == null) ? "" : SecurityUtils.decryptString(server.getPsw());
            return gui.queryTimestamp(null, null, null);
        }

        // asked user and password
        final String title = LocalizationRes.getString("userPwdDlg.titleTsa");
        NameCallback getName = new NameCallback(title);
        PasswordCallback getPassword = new PasswordCallback(title, true);
        // The callbacks are filled while queryTimestamp runs, so their values are read only after
        // it returns, and an empty answer yields "".
        DownloadProgressGui ret = gui.queryTimestamp(title, server.getName(),  new Callback[] { getName, getPassword });
        userName = (getName.getName() == null) ? "" : getName.getName();
        password = (getPassword.getPassword() == null) ? "" : new String(getPassword.getPassword());
        return ret;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

}
