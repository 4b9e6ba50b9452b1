package it.torriro.biosign.acquisition;

/**
 * the class that is providing screen bitmap and zones based on the screen dimension
 */
public interface ScreenBitmapProvider {

	/**
	 * get the screen bitmap for the specified resolution.
	 *
	 * @param width the width of the screen bitmap
	 * @param height the height of the screen bitmap
	 * @return the screen bitmap for the specified screen dimension
	 */
	public ScreenBitmap getScreenBitmap(int width, int height);
}
