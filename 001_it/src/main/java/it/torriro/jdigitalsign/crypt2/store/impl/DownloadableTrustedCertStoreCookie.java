/*
 * Holds the load failure that DownloadableTrustedCertStore met for one set of cookies; once it is
 * set, reads using those cookies skip further load attempts.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.utils.LocalizedException;

public class DownloadableTrustedCertStoreCookie {
	public static final String COOKIE_NAME = "AutoDownloadableCertStoreCookie";
	private LocalizedException downloadException;

	public LocalizedException getDownloadException() {
		return downloadException;
	}

	public void setDownloadException(LocalizedException downloadException) {
		this.downloadException = downloadException;
	}
}
