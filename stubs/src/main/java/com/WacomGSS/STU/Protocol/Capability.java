/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.Capability): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * The ranges of a tablet: its digitizer and its screen.
 */
public class Capability {

	private final int tabletMaxX;
	private final int tabletMaxY;
	private final int tabletMaxPressure;
	private final int screenWidth;
	private final int screenHeight;

	public Capability(int tabletMaxX, int tabletMaxY, int tabletMaxPressure, int screenWidth, int screenHeight) {
		this.tabletMaxX = tabletMaxX;
		this.tabletMaxY = tabletMaxY;
		this.tabletMaxPressure = tabletMaxPressure;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public int getTabletMaxX() {
		return tabletMaxX;
	}

	public int getTabletMaxY() {
		return tabletMaxY;
	}

	public int getTabletMaxPressure() {
		return tabletMaxPressure;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
