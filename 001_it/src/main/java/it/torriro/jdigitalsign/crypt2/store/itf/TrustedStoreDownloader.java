/*
 * Fetches a trusted store's data into a file, reporting errors as `LocalizedException`, or onto an
 * output stream.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.io.OutputStream;

public interface TrustedStoreDownloader {
	void download(File file) throws LocalizedException;
	void download(OutputStream os) throws Exception;
}
