/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.InkingMode): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * Whether the tablet draws the pen's ink on its screen.
 */
public enum InkingMode {
	Off, On
}
