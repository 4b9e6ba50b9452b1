/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.PenDataOptionMode): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * What the option field of the pen reports carries.
 */
public enum PenDataOptionMode {
	None, TimeCount
}
