/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.EncodingMode): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * The pixel format of an image written to the tablet's screen.
 */
public enum EncodingMode {
	EncodingMode_1bit, EncodingMode_16bit, EncodingMode_16bit_Bulk
}
