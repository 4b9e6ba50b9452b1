/*
 * An exception whose message text comes from the localization bundle and which keeps the key it
 * was built from as an error id. The public constructors look the key up before formatting. The
 * protected ones and restoreException take text that is already resolved, so an exception can be
 * rebuilt from a stored id and message.
 */
package it.torriro.jdigitalsign.utils;

import java.text.MessageFormat;

public class LocalizedException extends Exception
{
    private final String errid;

    public LocalizedException() {
        super();
        errid = null;
    }

    /**
     * message is a bundle key, not text; an unknown key makes getString throw before the exception
     * is built.
     */
    public LocalizedException(String message, Throwable cause, Object... args) {
        super(MessageFormat.format(LocalizationRes.getString(message), args), cause);
        this.errid =  message;
    }

    public LocalizedException(String message, Object... args) {
        super(MessageFormat.format(LocalizationRes.getString(message), args));
        this.errid =  message;
    }

    /**
     * Copies the wrapped exception's id so that it survives wrapping, while the message text comes
     * from Throwable(cause).
     */
    public LocalizedException(LocalizedException cause) {
        super(cause);
        this.errid = cause.getErrid();
    }

    public LocalizedException(Throwable cause) {
        super(cause);
        this.errid = null;
    }

    protected LocalizedException(String errid, String message, Throwable cause, Object... args) {
        super(MessageFormat.format(message, args), cause);
        this.errid = errid;
    }

    protected LocalizedException(String errid, String message, Object... args) {
        super(MessageFormat.format(message, args));
        this.errid =  errid;
    }

    public static LocalizedException restoreException(String errid, String message, Throwable cause, Object... args) {
        return new LocalizedException(errid, message, cause, args);
    }

    /**
     * Returns an empty string instead of null when no id was given, so callers can compare it
     * without a null check.
     */
    public String getErrid() {
        return errid == null ? "" : errid;
    }
}
