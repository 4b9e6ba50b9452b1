/*
 * Renders a document as images: reports the page count and each page's size, and draws an image
 * from render options.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public interface DocumentRenderer {

	public int getPagesCount();
	public Point2D getPageSize(int index) throws LocalizedException;
	public BufferedImage render(DocumentRenderOptions options) throws LocalizedException;

}
