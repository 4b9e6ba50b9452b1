/*
 * Marks a failed download as a LocalizedException; each constructor hands its arguments unchanged
 * to the matching superclass constructor, so message keys are resolved there.
 */
package it.torriro.jdigitalsign.utils;

public class DownloadFailedException extends LocalizedException {
    /**
     * Leaves the message and error id null, so getErrid returns an empty string.
     */
    public DownloadFailedException() {
    }

    public DownloadFailedException(String message, Throwable cause, Object... args) {
        super(message, cause, args);
    }

    public DownloadFailedException(String message, Object... args) {
        super(message, args);
    }

    public DownloadFailedException(LocalizedException cause) {
        super(cause);
    }
}
