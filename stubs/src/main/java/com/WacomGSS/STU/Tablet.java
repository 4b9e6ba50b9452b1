/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Tablet): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU;

import com.WacomGSS.STU.Protocol.Capability;
import com.WacomGSS.STU.Protocol.EncodingMode;
import com.WacomGSS.STU.Protocol.HandwritingThicknessColor;
import com.WacomGSS.STU.Protocol.Information;
import com.WacomGSS.STU.Protocol.InkingMode;
import com.WacomGSS.STU.Protocol.PenDataOptionMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A connection to a tablet. The stand-in cannot open a USB device, so a connection never
 * succeeds and every command to the tablet fails with {@link STUException}.
 */
public class Tablet {

	/** The error code of {@link #usbConnect}: the device could not be opened. */
	public static final int ERROR_NOT_CONNECTED = -1;

	private final List<ITabletHandler> handlers = new CopyOnWriteArrayList<>();
	private boolean connected;

	/**
	 * Opens the device.
	 * @param device		the device
	 * @param exclusive		whether to take it exclusively
	 * @return				0 if connected, else an error code (always {@link #ERROR_NOT_CONNECTED} here)
	 */
	public int usbConnect(UsbDevice device, boolean exclusive) {
		connected = false;
		return ERROR_NOT_CONNECTED;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public void addTabletHandler(ITabletHandler handler) {
		handlers.add(handler);
	}

	public void removeTabletHandler(ITabletHandler handler) {
		handlers.remove(handler);
	}

	private void command() throws STUException {
		if (!connected)
			throw new STUException("Tablet not connected");
	}

	public Capability getCapability() throws STUException {
		command();
		return null;
	}

	public Information getInformation() throws STUException {
		command();
		return null;
	}

	public boolean supportsWrite() throws STUException {
		command();
		return false;
	}

	public void setClearScreen() throws STUException {
		command();
	}

	public void setInkingMode(InkingMode mode) throws STUException {
		command();
	}

	public void setPenDataOptionMode(PenDataOptionMode mode) throws STUException {
		command();
	}

	public void setHandwritingThicknessColor(HandwritingThicknessColor thicknessColor) throws STUException {
		command();
	}

	public void writeImage(EncodingMode encodingMode, byte[] data) throws STUException {
		command();
	}
}
