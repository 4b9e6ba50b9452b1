package it.torriro.biosign.acquisition;

/**
 * signature acquisition listener
 *
 */
public interface SignatureAcquisitionListener {

	/**
	 * The JPen service calls only onPenPressed, never the button callbacks.
	 */
	public void onOkButtonPressed();

	public void onCancelButtonPressed();

	/**
	 * event raised when clear button is pressed
	 */
	public void onClearButtonPressed();

	/**
	 * event fired while the pen is pressed, and gives the coords
	 *
	 * @param rx the relative x - multiply by screen width to get the pixel value
	 * @param ry the relative y - multiply by screen height to get the pixel value
	 * @param pressureValue the value of pen pressure [0.0-1.0]
	 */
	public void onPenPressed(double rx, double ry, double pressureValue);
}
