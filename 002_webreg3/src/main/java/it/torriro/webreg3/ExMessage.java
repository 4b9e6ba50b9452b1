package it.torriro.webreg3;

/**
 * A pre-localized exception message.
 */
public class ExMessage {

	private final String errid;
	private final String message;

	/**
	 * Set an error ID and an already localized exception message.
	 *
	 * @param errid		the error ID
	 * @param message	the already localized message
	 */
	public ExMessage(String errid, String message) {
		this.errid = errid;
		this.message = message;
	}

	/**
	 * @return	the error ID of this message
	 */
	public String getErrid() {
		return errid;
	}

	/**
	 * @return	the already localized message
	 */
	public String getMessage() {
		return message;
	}

}
