/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.PenDataTimeCountSequence): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * A tablet report; the stand-in never receives one.
 */
public class PenDataTimeCountSequence {
}
