package it.torriro.jdigitalsign.crypt2.doc;

import java.awt.image.BufferedImage;

/**
 * Options for rendering a page of a document to an image.
 */
public class DocumentRenderOptions {

	private int page;
	private float rotation;
	private float zoom = 1.0f;
	private int imageType = BufferedImage.TYPE_INT_RGB;

	/**
	 * @return the 1-based page number; 0 or less means the last page
	 */
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	/**
	 * @return a BufferedImage type constant
	 */
	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

}
