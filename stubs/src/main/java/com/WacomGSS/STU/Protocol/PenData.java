/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.PenData): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * A pen report: position in tablet units and pressure.
 */
public class PenData {

	private final int pressure;
	private final int x;
	private final int y;

	public PenData(int pressure, int x, int y) {
		this.pressure = pressure;
		this.x = x;
		this.y = y;
	}

	public int getPressure() {
		return pressure;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
