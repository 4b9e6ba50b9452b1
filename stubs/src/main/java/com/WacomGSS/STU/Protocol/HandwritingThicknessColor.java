/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.HandwritingThicknessColor): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * Thickness and colour of the ink drawn on the tablet's screen.
 */
public class HandwritingThicknessColor {

	public final int penThickness;
	public final int penColor;

	public HandwritingThicknessColor(int penThickness, int penColor) {
		this.penThickness = penThickness;
		this.penColor = penColor;
	}
}
