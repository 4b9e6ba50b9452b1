/*
 * Unchecked exception whose message comes from LocalizationRes, with a cause's localized message
 * filled into the text.
 */
package it.torriro.jdigitalsign.utils;

import java.text.MessageFormat;

public class UnexpectedException extends RuntimeException {

	public UnexpectedException() {
		super(LocalizationRes.getString("error.internal0"));
	}

	public UnexpectedException(Throwable cause) {
		super(MessageFormat.format(
				LocalizationRes.getString("error.internal"),
				cause.getLocalizedMessage()), cause);
	}

	/**
	 * Null gets the causeless message, and an existing instance is returned as is, so wrapping
	 * never nests.
	 */
	public static UnexpectedException makeUnexpectedException(Throwable t) {
		if (t == null) {
			return new UnexpectedException();
		} else if (t instanceof UnexpectedException) {
			return (UnexpectedException)t;
		} else {
			return new UnexpectedException(t);
		}
	}

}
