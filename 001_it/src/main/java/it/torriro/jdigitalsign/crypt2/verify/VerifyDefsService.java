/*
 * Service that loads verification overrides from a stream or reader and returns the one matching a
 * certificate.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public interface VerifyDefsService extends Service
{
	/**
	 * Distinct bit values, combined in VerifyDef flags and tested with checkFlag.
	 */
	public static final int FLAG_IGNORE_SHA256_CERT_CHECK = 1;
	public static final int FLAG_FORCE_TRUSTED = 2;
	void load(InputStream is, boolean isFile) throws IOException, LocalizedException;
	void load(Reader r, boolean isFile) throws IOException, LocalizedException;
	VerifyDef getDef(CertificateEx cert);

}
