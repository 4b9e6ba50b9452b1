/*
 * Signals that the user cancelled an operation, always using the same localized message key.
 */
package it.torriro.jdigitalsign.utils;

public class CancelException extends LocalizedException {
    public CancelException() {
        super("error.canceled");
    }
}
