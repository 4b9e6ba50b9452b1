package it.torriro.webreg3;

import java.text.MessageFormat;

/**
 * Exception type thrown by components of the WebReg 3 solution.
 */
public class WebReg3Exception extends Exception {

	private final String errid;

	/**
	 * Default constructor. The errid is null. This is the case also
	 * when you use ExMessage constructor with null errid.
	 */
	public WebReg3Exception() {
		this.errid = null;
	}

	/** 
	 * Construct a WebReg3Exception from a MessageFormat message in the properties file.
	 * @param errid		the error ID, also used as the key of the message
	 * @param e			the exception that was the original cause or null if there is none
	 * @param args 		arguments to the MessageFormat message
	 */
	public WebReg3Exception(String errid, Throwable e, Object... args) {
		super(LocalizationRes.formatString(errid, args), e);
		this.errid = errid;
	}

	/** 
	 * Construct a WebReg3Exception from a MessageFormat message in the properties file.
	 * @param errid		the error ID, also used as the key of the message
	 * @param args 		arguments to the MessageFormat message
	 */
	public WebReg3Exception(String errid, Object... args) {
		super(LocalizationRes.formatString(errid, args));
		this.errid = errid;
	}

	/**
	 * Construct a WebReg3Exception from another WebReg3Exception.
	 * @param e		the WebReg3Exception from which to construct
	 */
	public WebReg3Exception(WebReg3Exception e) {
		super(e);
		this.errid = e.getErrid();
	}

	/**
	 * Construct a WebReg3Exception from another exception.
	 * @param e		the original exception
	 */
	public WebReg3Exception(Throwable e) {
		super(e);
		this.errid = null;
	}

	/** 
	 * Construct a WebReg3Exception from an already localized ExMessage and an original cause.
	 * 
	 * @param m			The ExMessage object to use as exception message
	 * @param e			the exception that was the original cause or null if there is none
	 * @param args 		arguments to the MessageFormat message
	 */
	public WebReg3Exception(ExMessage m, Throwable e, Object... args) {
		super(MessageFormat.format(m.getMessage(), args), e);
		this.errid = m.getErrid();
	}

	/** 
	 * Construct a WebReg3Exception from an already localized ExMessage.
	 * 
	 * @param m			The ExMessage object to use as exception message
	 * @param args 		arguments to the MessageFormat message
	 */
	public WebReg3Exception(ExMessage m, Object... args) {
		super(MessageFormat.format(m.getMessage(), args));
		this.errid = m.getErrid();
	}

	/**
	 * @return the error ID (never null, maybe empty string)
	 */
	public String getErrid() {
		return errid == null ? "" : errid;
	}
}
