/*
 * Converts a java.awt BufferedImage into the pixel bytes, color space, size and bits per component
 * of a PDF image, choosing a path from the image's color model. Indexed images become an Indexed
 * color space over DeviceRGB, and 8-bit gray and RGB component images are copied byte for byte.
 * Any alpha channel or transparent palette entry is split off into a separate DeviceGray soft mask
 * attached to the image. Every other model is first drawn into a temporary 8-bit sRGB image with
 * alpha and then takes the RGB path. render is the only public entry point.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSInteger;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDColorSpace;
import de.intarsys.pdf.pd.PDImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

//renderer image for sign in pdf file.


public class ImageRenderer {
	/**
	 * Source pixels, read only through its color model and raster.
	 */
	private final BufferedImage bufferedImage;
	/**
	 * Target PDF image that receives the color space, size, bits per component, bytes and any soft
	 * mask.
	 */
	private final PDImage pdImage;

	public ImageRenderer(BufferedImage bufferedImage, PDImage pdImage) {
		this.bufferedImage = bufferedImage;
		this.pdImage = pdImage;
	}

	/**
	 * The gray and sRGB branches need a ComponentColorModel, so packed models such as the
	 * int-based ARGB ones go to the conversion branch.
	 */
	public void render() {
		final ColorModel colorModel = bufferedImage.getColorModel();

		if (colorModel instanceof IndexColorModel) {
			renderIndexed();
		} else if (colorModel instanceof ComponentColorModel
				&& colorModel.getColorSpace()
						.equals(ColorSpace.getInstance(ColorSpace.CS_GRAY))) {
			renderGray();
		} else if (colorModel instanceof ComponentColorModel
				&& colorModel.getColorSpace().isCS_sRGB()) {
			renderRGB();
		} else {
			// convert to an sRGB image with alpha before rendering
			final ComponentColorModel newCompatibleColorModel = new ComponentColorModel(
					ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
					Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);

			final WritableRaster raster = newCompatibleColorModel
					.createCompatibleWritableRaster(bufferedImage.getWidth(),
							bufferedImage.getHeight());

			final BufferedImage renderImage = new BufferedImage(
					newCompatibleColorModel, raster, false, null);
			final Graphics2D graphics = renderImage.createGraphics();

			// Clearing with a fully transparent color gives alpha 0, not opaque black, to any area
			// the source does not paint.
			graphics.setBackground(new Color(0, 0, 0, 0));
			graphics.clearRect(0, 0, bufferedImage.getWidth(),
					bufferedImage.getHeight());

			graphics.drawImage(bufferedImage, 0, 0, null);
			graphics.dispose();
			// A second renderer over the converted image fills the same pdImage; 4 byte components
			// give 32 / 4 = 8 bits, so renderRGB's check passes.
			new ImageRenderer(renderImage, pdImage).renderRGB();
		}
	}

	private void renderIndexed() {
		final IndexColorModel indexColorModel = (IndexColorModel) bufferedImage
				.getColorModel();
		final int mapSize = indexColorModel.getMapSize();
		final int[] rgbs = new int[mapSize];
		indexColorModel.getRGBs(rgbs);
		// Palette as packed R,G,B triplets, three bytes per entry; the alpha byte of each ARGB
		// value is dropped, e.g. 0xFF102030 becomes 0x10, 0x20, 0x30.
		final byte[] table = new byte[rgbs.length * 3];
		for (int i = 0; i < rgbs.length; i++) {
			table[i * 3] = (byte) ((rgbs[i] >> 16));
			table[i * 3 + 1] = (byte) ((rgbs[i] >> 8));
			table[i * 3 + 2] = (byte) (rgbs[i]);
		}
		final COSArray colorspaceComponents = COSArray.create(4);
		colorspaceComponents.add(PDColorSpace.CN_CS_Indexed);
		colorspaceComponents.add(PDColorSpace.CN_CS_DeviceRGB);
		// The Indexed array takes the highest valid index, so a 16-entry map gives 15.
		colorspaceComponents
				.add(COSInteger.create(indexColorModel.getMapSize() - 1));
		colorspaceComponents.add(COSString.create(table));
		pdImage.cosSetColorSpace(colorspaceComponents);
		// For an indexed model the whole pixel size is the bit depth of one palette index.
		final int bpc = bufferedImage.getColorModel().getPixelSize();
		pdImage.setBitsPerComponent(bpc);
		final Raster data = bufferedImage.getData();

		pdImage.setWidth(data.getWidth());
		pdImage.setHeight(data.getHeight());
		// Each row is rounded up to whole bytes: width 5 at 4 bits gives (20 + 7) / 8 = 3 bytes.
		final int stride = (data.getWidth() * bpc + 7) / 8;
		final byte[] rasterBytes = new byte[stride * data.getHeight()];
		// check if we have a transparent pixel
		final int tpi = ((IndexColorModel) bufferedImage.getColorModel())
				.getTransparentPixel();
		byte[] smaskBytes = null;
		// getTransparentPixel returns -1 when no palette entry is transparent; otherwise a mask
		// starting fully opaque (0xFF) is built and set to 0 wherever that index occurs.
		if (tpi != -1) {
			smaskBytes = new byte[data.getWidth() * data.getHeight()];
			for (int i = 0; i < smaskBytes.length; i++) {
				smaskBytes[i] = (byte) 0xFF;
			}
		}
		for (int y = data.getMinY(); y < data.getHeight() - data.getMinY(); y++) {
			byte[] pixels;
			try {
				// One row is read at a time as byte[]; a model whose transfer type is not byte
				// makes the cast fail and is reported as unsupported.
				pixels = (byte[]) data.getDataElements(data.getMinX(), y,
						data.getWidth(), 1, null);
			} catch (final ClassCastException cce) {
				throw new UnsupportedOperationException();
			}
			for (int x = 0; x < pixels.length; x++) {
				final int index = (x * bpc) / 8 + y * stride;
				// Packs indices with the first pixel in the high bits: at 4 bits x = 0 shifts by 4
				// into the high nibble and x = 1 by 0 into the low nibble of the same byte; at 8
				// bits the shift is always 0.
				rasterBytes[index] |= pixels[x] << (8 - bpc - (x * bpc) % 8);
				if ((pixels[x] & 0xff) == tpi) {
					smaskBytes[y * data.getWidth() + x] = 0;
				}
			}
		}

		if (smaskBytes != null) {
			final PDImage smask = (PDImage) PDImage.META.createNew();
			smask.cosSetColorSpace(PDColorSpace.CN_CS_DeviceGray);
			smask.setBitsPerComponent(8);
			smask.setWidth(data.getWidth());
			smask.setHeight(data.getHeight());
			smask.setBytes(smaskBytes);
			// The mask stream is stored Flate-compressed.
			smask.cosGetStream().addFilter(
					de.intarsys.pdf.filter.Filter.CN_Filter_FlateDecode);
			pdImage.setSMask(smask);
		}
		pdImage.setBytes(rasterBytes);
	}

	private void renderGray() {
		pdImage.cosSetColorSpace(PDColorSpace.CN_CS_DeviceGray);
		// Bits per component is the pixel size split across components, e.g. gray with alpha gives
		// 16 / 2 = 8.
		final int bpc = bufferedImage.getColorModel().getPixelSize()
				/ bufferedImage.getColorModel().getNumComponents();
		pdImage.setBitsPerComponent(bpc);

		if (bpc != 8) {
			// only 8 bits per component are supported
			throw new UnsupportedOperationException();
		}
		final Raster data = bufferedImage.getData();
		pdImage.setWidth(data.getWidth());
		pdImage.setHeight(data.getHeight());
		byte[] pixels;
		try {
			pixels = (byte[]) data.getDataElements(data.getMinX(),
					data.getMinY(), data.getWidth(), data.getHeight(), null);
		} catch (final ClassCastException cce) {
			throw new UnsupportedOperationException();
		}
		final byte[] rasterBytes;
		// Gray with alpha arrives interleaved as gray, alpha pairs; even bytes go to the image and
		// odd bytes to the soft mask.
		if (bufferedImage.getColorModel().hasAlpha()) {
			// strip alpha pixels
			rasterBytes = new byte[pixels.length / 2];
			final byte[] smaskBytes = new byte[pixels.length / 2];
			final PDImage smask = (PDImage) PDImage.META.createNew();
			smask.cosSetColorSpace(PDColorSpace.CN_CS_DeviceGray);
			smask.setBitsPerComponent(8);
			smask.setWidth(data.getWidth());
			smask.setHeight(data.getHeight());
			for (int i = 0; i < rasterBytes.length; i++) {
				rasterBytes[i] = pixels[i * 2];
				smaskBytes[i] = pixels[i * 2 + 1];
			}
			smask.setBytes(smaskBytes);
			pdImage.setSMask(smask);
		} else {
			rasterBytes = new byte[pixels.length];
			System.arraycopy(pixels, 0, rasterBytes, 0, pixels.length);
		}

		pdImage.setBytes(rasterBytes);
	}

	private void renderRGB() {
		pdImage.cosSetColorSpace(PDColorSpace.CN_CS_DeviceRGB);
		// RGB gives 24 / 3 and RGBA gives 32 / 4, both 8; anything else is rejected after the
		// color space has already been set.
		final int bpc = bufferedImage.getColorModel().getPixelSize()
				/ bufferedImage.getColorModel().getNumComponents();
		if (bpc != 8) {
			// only 8 bits per component are supported
			throw new UnsupportedOperationException();
		}
		pdImage.setBitsPerComponent(8);
		final Raster data = bufferedImage.getData();
		pdImage.setWidth(data.getWidth());
		pdImage.setHeight(data.getHeight());
		byte[] pixels;
		try {
			pixels = (byte[]) data.getDataElements(data.getMinX(),
					data.getMinY(), data.getWidth(), data.getHeight(), null);
		} catch (final ClassCastException cce) {
			throw new UnsupportedOperationException();
		}
		final byte[] rasterBytes;
		if (bufferedImage.getColorModel().hasAlpha()) {
			// strip alpha pixels
			rasterBytes = new byte[pixels.length / 4 * 3];
			final byte[] smaskBytes = new byte[pixels.length / 4];
			final PDImage smask = (PDImage) PDImage.META.createNew();
			smask.cosSetColorSpace(PDColorSpace.CN_CS_DeviceGray);
			smask.setBitsPerComponent(8);
			smask.setWidth(data.getWidth());
			smask.setHeight(data.getHeight());
			// here we assume RGBA ordering
			for (int i = 0; i < pixels.length / 4; i++) {
				rasterBytes[i * 3] = pixels[i * 4];
				rasterBytes[i * 3 + 1] = pixels[i * 4 + 1];
				rasterBytes[i * 3 + 2] = pixels[i * 4 + 2];
				smaskBytes[i] = pixels[i * 4 + 3];
			}
			smask.setBytes(smaskBytes);
			smask.cosGetStream().addFilter(
					de.intarsys.pdf.filter.Filter.CN_Filter_FlateDecode);
			pdImage.setSMask(smask);
		} else {
			// Without alpha the bytes are already R, G, B triplets and are copied whole.
			rasterBytes = new byte[pixels.length];
			System.arraycopy(pixels, 0, rasterBytes, 0, pixels.length);
		}

		pdImage.setBytes(rasterBytes);
	}

}
