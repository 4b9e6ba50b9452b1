/*
 * Holds the PAdES-specific options read by PreSignerBase: image, reason, page, area, displayed
 * properties, layout proportion and field name.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import it.torriro.jdigitalsign.crypt2.doc.PAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureParams;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SignatureParamsPades extends SignatureParams {

	/**
	 * Only one of image and imagePath is kept: each setter clears the other field.
	 */
	private BufferedImage image;
	private File imagePath;
	private String reason;
	private int page;
	private Rect area;
	/**
	 * Combination of SignPropertyType bits.
	 */
	private int signPropertyBits;      // bit della selezione delle informazioni da visualizzare in firma
	private Proportion proportion;
	private String fieldName;

	public SignatureParamsPades(PAdESDocumentHolder document) {
		super(document);
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		this.imagePath = null;
	}

	/**
	 * Loads the file on first call and caches the result; ImageIO.read returns null when no reader
	 * accepts the file, so the result may still be null.
	 */
	public BufferedImage getImage() throws IOException {
		if(image==null && imagePath!=null)
			image = ImageIO.read(imagePath);
		return image;
	}

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(File imagePath) {
		this.imagePath = imagePath;
		this.image = null;
	}

	/**
	 * @return the imagePath
	 */
	public File getImagePath() {
		return imagePath;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Page numbers start at 1; 0 or any out-of-range value makes PreSignerBase use the last page.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public Rect getArea() {
		return area;
	}

	public void setArea(Rect area) {
		this.area = area;
	}

	public int getSignPropertyBits() {
		return signPropertyBits;
	}

	public void setSignPropertyBits(int signPropertyBits) {
		this.signPropertyBits = signPropertyBits;
	}

	public Proportion getProportion() {
		// When no proportion was set, a horizontalBitmapText layout with 50.0 is created and
		// cached, so later calls return the same instance.
		if(proportion==null)
			proportion = new Proportion(Proportion.Layout.horizontalBitmapText, 50.0f);
		return proportion;
	}

	public void setProportion(Proportion proportion) {
		this.proportion = proportion;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		// A null field name makes PreSignerBase generate one from the annotation's object number.
		this.fieldName = fieldName;
	}

}
