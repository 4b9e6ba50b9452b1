/*
 * Localized verification error with an error id and format arguments; ValidationsBuilder turns
 * chains of these into nested validation causes.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.utils.LocalizedException;

public class VerifyException extends LocalizedException
{

    public VerifyException(String message, Object... args)
    {
        super(message, args);
    }

    public VerifyException(String message, Throwable cause, Object... args)
    {
        super(message, cause, args);
    }

    protected VerifyException(String errid, String message, Throwable cause,
            Object... args)
    {
        super(errid, message, cause, args);
    }

	/**
	 * Copies errid, message and cause but passes no format arguments.
	 */
	public static VerifyException wrapLocalizedException(LocalizedException e) {
		return new VerifyException(e.getErrid(), e.getMessage(), e.getCause());
	}
}
