/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.RuntimeException): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS;

/**
 * An unchecked error of the SDK.
 */
public class RuntimeException extends java.lang.RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuntimeException(String message) {
		super(message);
	}
}
