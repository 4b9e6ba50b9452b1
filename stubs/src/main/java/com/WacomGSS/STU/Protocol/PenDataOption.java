/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.PenDataOption): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * A pen report with an option value (in {@link PenDataOptionMode#TimeCount} mode: milliseconds).
 */
public class PenDataOption extends PenData {

	private final int option;

	public PenDataOption(int pressure, int x, int y, int option) {
		super(pressure, x, y);
		this.option = option;
	}

	public int getOption() {
		return option;
	}
}
