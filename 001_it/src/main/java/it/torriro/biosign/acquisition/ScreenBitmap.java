package it.torriro.biosign.acquisition;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Pairs a screen image with the rectangles of the OK, clear and cancel buttons and of the input
 * area. All fields are final and set only by the constructor, and each getter returns the stored
 * reference unchanged.
 */
public class ScreenBitmap {

	private final BufferedImage bitmap;

	/**
	 * Stored as given; a null argument stays null and its getter returns null.
	 */
	private final Rectangle2D dialogButtonRectOk;
	private final Rectangle2D dialogButtonRectClear;
	private final Rectangle2D dialogButtonRectCancel;
	private final Rectangle2D inputAreaRect;

	public ScreenBitmap(BufferedImage bitmap, Rectangle2D dialogButtonRectOk, Rectangle2D dialogButtonRectClear, Rectangle2D dialogButtonRectCancel, Rectangle2D inputAreaRect) {
		this.bitmap = bitmap;
		this.dialogButtonRectOk = dialogButtonRectOk;
		this.dialogButtonRectClear = dialogButtonRectClear;
		this.dialogButtonRectCancel = dialogButtonRectCancel;
		this.inputAreaRect = inputAreaRect;
	}

	/**
	 * @return the bitmap
	 */
	public BufferedImage getBitmap() {
		return bitmap;
	}

	/**
	 * @return the dialogButtonRectOk
	 */
	public Rectangle2D getDialogButtonRectOk() {
		return dialogButtonRectOk;
	}

	/**
	 * @return the dialogButtonRectClear
	 */
	public Rectangle2D getDialogButtonRectClear() {
		return dialogButtonRectClear;
	}

	/**
	 * @return the dialogButtonRectCancel
	 */
	public Rectangle2D getDialogButtonRectCancel() {
		return dialogButtonRectCancel;
	}

	/**
	 * @return the inputAreaRect
	 */
	public Rectangle2D getInputAreaRect() {
		return inputAreaRect;
	}
}
