/*
 * Stand-in for JPen (jpen.PenDevice): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen;

/**
 * A device that feeds the pen.
 */
public class PenDevice {

	private final byte id;
	private final String name;
	private final String physicalId;

	public PenDevice(byte id, String name, String physicalId) {
		this.id = id;
		this.name = name;
		this.physicalId = physicalId;
	}

	public byte getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhysicalId() {
		return physicalId;
	}
}
