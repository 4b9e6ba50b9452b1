package it.torriro.jdigitalsign.crypt2.sign.pades;

/**
 * A rectangle in PDF convention: "top" is the lower y, "bottom" the higher one.
 */
public class Rect {

	private float left;
	private float top;
	private float right;
	private float bottom;

	public Rect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Rect(Rect rect) {
		this(rect.left, rect.top, rect.right, rect.bottom);
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return bottom - top;
	}

	/**
	 * Scales the horizontal coordinates.
	 */
	public void mulX(float factor) {
		left *= factor;
		right *= factor;
	}

	/**
	 * Scales the vertical coordinates.
	 */
	public void mulY(float factor) {
		top *= factor;
		bottom *= factor;
	}

}
