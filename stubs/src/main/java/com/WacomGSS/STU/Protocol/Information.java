/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.Protocol.Information): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU.Protocol;

/**
 * What a tablet says about itself.
 */
public class Information {

	private final String modelName;

	public Information(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}
}
