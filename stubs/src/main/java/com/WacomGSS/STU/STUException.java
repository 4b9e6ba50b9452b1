/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.STUException): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU;

/**
 * An error talking to a tablet.
 */
public class STUException extends Exception {

	private static final long serialVersionUID = 1L;

	public STUException(String message) {
		super(message);
	}
}
