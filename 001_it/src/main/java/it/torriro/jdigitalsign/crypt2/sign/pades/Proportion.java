/*
 * Immutable pair of a layout for the signature appearance and a float giving the split between
 * bitmap and text.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

public class Proportion {
	
	private final Layout signLayout;
	private final float proportionBitmapText;

	public enum Layout {
		horizontalBitmapText,
		horizontalTextBitmap,
		verticalBitmapText,
		verticalTextBitmap;

		/**
		 * A null or unknown name falls back to horizontalBitmapText instead of throwing.
		 */
		static public Layout fromName(String name) {

			for (Layout l : Layout.values()) {
				if (l.name().equals(name))
					return l;
			}
			return Layout.horizontalBitmapText;
		}
	}

	public Proportion(Layout signLayout, float proportionBitmapText) {
		super();
		this.signLayout = signLayout;
		this.proportionBitmapText = proportionBitmapText;
	}

	/**
	 * @return the signLayout
	 */
	public Layout getSignLayout() {
		return signLayout;
	}

	/**
	 * @return the proportionBitmapText
	 */
	public float getProportionBitmapText() {
		return proportionBitmapText;
	}

}
