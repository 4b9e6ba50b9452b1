/*
 * Renders pages of an ICEpdf document to images and reports their crop-box sizes. Both operations
 * go through getPage, which maps a one-based page number to a loaded page and substitutes the last
 * page for any number out of range.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.core.util.GraphicsRenderingHints;

public class PAdESDocumentRenderer implements DocumentRenderer {

	private final Document document;
	
	public PAdESDocumentRenderer(Document document) {
		this.document = document;
	}

	public Document getDocument() { return document; }

	@Override
	public int getPagesCount() {
		return document.getNumberOfPages();
	}
	
	/**
	 * Takes a one-based number. Zero, negatives and numbers above the count fall back to the last
	 * page, so with 5 pages both 0 and 9 give index 4. If init is interrupted, the interrupt flag
	 * is restored and the page is still returned.
	 */
	private Page getPage(int pagenum) {
		PageTree pages = document.getCatalog().getPageTree();
		if((pagenum <= 0) || pagenum > pages.getNumberOfPages()) {
			pagenum = pages.getNumberOfPages();
		}

		Page page = pages.getPage(pagenum - 1);
		try { page.init(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		
		return page;
	}

	@Override
	public Point2D getPageSize(int pagenum) throws LocalizedException {
		// Unrotated size at zoom 1, independent of any render options.
		PDimension size = getPage(pagenum).getSize(Page.BOUNDARY_CROPBOX, 0.0f, 1.0f);
		return new Point2D.Double(size.getWidth(), size.getHeight());
	}

	@Override
	public BufferedImage render(DocumentRenderOptions options) throws LocalizedException {
		try {
			Page page = getPage(options.getPage());
	
			PDimension size = page.getSize(Page.BOUNDARY_CROPBOX, options.getRotation(), options.getZoom());
			// Adding 0.5 before the cast rounds to the nearest pixel, so a width of 595.6 becomes
			// 596.
			BufferedImage image = new BufferedImage((int)(size.getWidth() + 0.5), (int)(size.getHeight() + 0.5), options.getImageType());
			page.paint(image.createGraphics(), GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, options.getRotation(), options.getZoom());
			return image;
		} catch(Exception e) {
			// A LocalizedException passes through unchanged; anything else is wrapped under the
			// error.renderFailed key with its message as argument.
			if(e instanceof LocalizedException) throw ((LocalizedException)e);
			throw new LocalizedException("error.renderFailed", e, new Object[] { e.getLocalizedMessage() });
		}
	}
}
