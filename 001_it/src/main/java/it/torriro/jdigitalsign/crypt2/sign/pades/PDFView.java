/*
 * Lays out a visible signature box. The constructor splits the given location between an image
 * area and a text area and picks a font size at which all text lines fit. addFont applies that
 * size to the shared content stream creator, addText writes the lines and addImage scales the
 * picture into its area.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDImage;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.awt.image.BufferedImage;
import java.util.List;

public class PDFView {
	private static final String FONT_NAME = "Times-Roman";
	/**
	 * Extra spacing as a fraction of the font size: each line takes fontSize * 1.1.
	 */
	private static float D_FONT = 0.1f;
	private static Float CW_FONT = 2.1f;
	private final CSCreator creator;
	private final List<String> info;
	private Rect textRect;
	private Rect imageRect;
	private float fontSize;
	private float textHeight;

	public PDFView(CSCreator creator, List<String> info, Rect location,
			Proportion proportion, boolean haveImage) {
		this.creator = creator;
		this.info = info;
		
		boolean haveText = info.size() != 0;

		setupRectangles(location, proportion, haveImage, haveText);
		setupFontSize(haveText);
	}

	private void setupRectangles(Rect location, Proportion proportion,
			boolean haveImage, boolean haveText) {
		float width = location.getWidth();
		float height = location.getHeight();

		if (!haveImage) {
			imageRect = null;
			textRect = new Rect(0, 0, width, height);
			return;
		}

		if (!haveText) {
			imageRect = new Rect(0, 0, width, height);
			textRect = null;
			return;
		}

		// The proportion is the percentage of the box given to the image: 30 on a 200-wide box
		// gives a 60-wide image area in the horizontal layouts.
		float proportionNum = proportion.getProportionBitmapText()/ 100.0f;
		float imageWidth = width * proportionNum;
		float imageHeight = height * proportionNum;
		switch (proportion.getSignLayout()) {
		case horizontalBitmapText:
			imageRect = new Rect(0, 0, imageWidth, height);
			textRect = new Rect(imageWidth, 0, width, height);
			break;
		case horizontalTextBitmap:
			textRect = new Rect(0, 0, width - imageWidth, height);
			imageRect = new Rect(width - imageWidth, 0, width, height);
			break;
		case verticalTextBitmap:
			imageRect = new Rect(0, 0, width, imageHeight);
			textRect = new Rect(0, imageHeight, width, height);
			break;
		case verticalBitmapText:
			textRect = new Rect(0, 0, width, height - imageHeight);
			imageRect = new Rect(0, height - imageHeight, width, height);
			break;
		}
	}

	private void setupFontSize(boolean haveText) {
		if (!haveText) {
			return;
		}
		int countRowSymbols = -1;
		for (String text : info) {
			int countCurrent = text.length();
			if (countCurrent > countRowSymbols) {
				countRowSymbols = countCurrent;
			}
		}
		int countCollSymbols = info.size();
		// Smaller of a width bound over the longest line and a height bound over the line count:
		// with a 140-wide, 60-high area, 20 characters and 3 lines, 2.1*140/22 ≈ 13.4 and 60/3.3 ≈
		// 18.2, so 13.4 is used.
		fontSize = Math.min(CW_FONT * textRect.getWidth()
				/ (countRowSymbols * (1 + D_FONT)),
				textRect.getHeight()/ (countCollSymbols * (1 + D_FONT)));
		
		textHeight = fontSize * (countCollSymbols * (1 + D_FONT)); 
	}

	public void addFont(PDDocument doc) throws LocalizedException {
		try {
			PDFontType1 font = PDFontType1.createNew(FONT_NAME);
			creator.textSetFont(null, font, fontSize);
		} catch (Exception e) {
			throw new LocalizedException("error.pdfFont", e, FONT_NAME);
		}
	}

	public void addText() {
		creator.textBegin();

		float left = textRect.getLeft();
		float bottom = textRect.getBottom();
		// When the area is taller than the text block, the start moves by half the spare height to
		// centre the lines; each line then sits one more font size away from it.
		if (textRect.getHeight() >= textHeight) {
			bottom -= (textRect.getHeight() - textHeight)/2;
		}

		int i = 1;
		for (String text : info) {
			creator.textLineMoveTo(left, bottom - i * fontSize);
			creator.textShow(text);
			i++;
		}
		creator.textEnd();
	}

	public void addImage(BufferedImage bufferedImage) {

		PDImage image = convertImage(bufferedImage);

		float width = imageRect.getWidth();
		float height = imageRect.getHeight();
		
		float imgwidth = image.getWidth();
		float imgheight = image.getHeight();
		
		float dI = imgwidth / imgheight;
		
		float dx, dy, offsetx, offsety;
		offsetx = imageRect.getLeft();
		offsety = imageRect.getTop();
		
		// Fits the image keeping its aspect ratio: a 400x200 image (ratio 2) in a 100x80 area is
		// too wide, so it gets 100x50 and is moved 15 along y to centre it.
		if ((dI * height) > width) {
			dx = width;
			dy = width / dI;
			offsety += (height - dy)/2; 
		} else {
			dx = height * dI;
			dy = height;
			offsetx += (width - dx)/2;
		}
		
		// PDF draws an image into the unit square, so this matrix scales it to dx by dy and moves
		// it to the offset.
		creator.transform(dx, 0.0f, 0.0f, dy, offsetx, offsety);

		creator.doXObject(COSName.create("SignImage"), image);

	}

	private static PDImage convertImage(BufferedImage bufferedImage) {
		PDImage pdImage = (PDImage) PDImage.META.createNew();

		new ImageRenderer(bufferedImage, pdImage).render();
		// Flate is added only if rendering left the stream without a filter; a failure there
		// leaves the image unfiltered.
		if (pdImage.cosGetStream().getFirstFilter() == null) {
			try {
				pdImage.cosGetStream().addFilter(
						de.intarsys.pdf.filter.Filter.CN_Filter_FlateDecode);
			} catch (Exception e) {
			}
		}

		return pdImage;
	}
}
