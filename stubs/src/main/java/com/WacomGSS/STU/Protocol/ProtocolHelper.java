/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.ProtocolHelper): no registry serves it.
 * Only the members DigitalSign Lite calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Prepares images for the tablet's screen.
 */
public class ProtocolHelper {

	/**
	 * How an image is brought to the screen size.
	 */
	public enum Scale {
		/** keep the aspect ratio, centred on the background */
		Fit
	}

	/**
	 * Scales a part of an image to the screen and flattens it to the tablet's pixel format:
	 * RGB565 big-endian for colour, else one bit a pixel (1 = light), rows padded to whole bytes.
	 * @param image			the image
	 * @param x				left of the part
	 * @param y				top of the part
	 * @param width			width of the part
	 * @param height		height of the part
	 * @param screenWidth	screen width
	 * @param screenHeight	screen height
	 * @param color			true for colour, false for monochrome
	 * @param scale			how to scale
	 * @param background	colour around the scaled image
	 * @param border		pixels left free around the scaled image
	 * @param invert		true to invert the monochrome bits
	 * @return				the flattened pixels
	 */
	public static byte[] resizeAndFlatten(BufferedImage image, int x, int y, int width, int height,
			int screenWidth, int screenHeight, boolean color, Scale scale, Color background, int border, boolean invert) {
		BufferedImage screen = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, screenWidth, screenHeight);
		double factor = Math.min((screenWidth - 2.0 * border) / width, (screenHeight - 2.0 * border) / height);
		int w = (int) Math.round(width * factor), h = (int) Math.round(height * factor);
		int left = (screenWidth - w) / 2, top = (screenHeight - h) / 2;
		g.drawImage(image, left, top, left + w, top + h, x, y, x + width, y + height, null);
		g.dispose();

		int rowBytes = (screenWidth + 7) / 8;
		byte[] out = new byte[color ? screenWidth * screenHeight * 2 : rowBytes * screenHeight];
		for (int row = 0; row < screenHeight; row++) {
			for (int col = 0; col < screenWidth; col++) {
				int rgb = screen.getRGB(col, row);
				int r = (rgb >> 16) & 0xff, gr = (rgb >> 8) & 0xff, b = rgb & 0xff;
				if (color) {
					int px = ((r >> 3) << 11) | ((gr >> 2) << 5) | (b >> 3);
					int i = (row * screenWidth + col) * 2;
					out[i] = (byte) (px >> 8);
					out[i + 1] = (byte) px;
				} else if ((r + gr + b >= 3 * 128) != invert) {
					out[row * rowBytes + col / 8] |= (byte) (0x80 >> (col % 8));
				}
			}
		}
		return out;
	}
}
