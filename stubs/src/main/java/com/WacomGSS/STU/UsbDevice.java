/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.UsbDevice): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU;

/**
 * A tablet on the USB bus.
 */
public class UsbDevice {

	/**
	 * @return	the tablets attached: none, the stand-in has no USB access
	 */
	public static UsbDevice[] getUsbDevices() {
		return new UsbDevice[0];
	}
}
