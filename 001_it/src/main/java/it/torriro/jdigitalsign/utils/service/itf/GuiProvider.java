/*
 * User-interface service that reports exceptions, prompts the user and opens progress displays.
 * Several query methods return a DownloadProgressGui, which the caller then drives with the
 * progress calls, and they can throw LocalizedException instead.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.Service;

import javax.security.auth.callback.Callback;

public interface GuiProvider extends Service {
	
	void reportException(final Throwable t, String keyType, Object ... params);

	boolean promptTrustCnipaSigner(String signerName);

	DownloadProgressGui queryDownloadTrustedDb(String path, String url) throws LocalizedException;

	DownloadProgressGui queryTimestamp(String title, String title2, Callback[] callbacks) throws LocalizedException;

	DownloadProgressGui queryCrlUpdate(String url, boolean force) throws LocalizedException;

	DownloadProgressGui querySoapCall();

	/**
	 * Returns the entered secret as a char array rather than a String.
	 */
	char[] loginSmartcard(String defaultTokenName) throws LocalizedException;

}
