/*
 * Stand-in for JPen (jpen.PLevelEvent): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen;

/**
 * The levels of one device that changed at one moment.
 */
public class PLevelEvent {

	public final Pen pen;
	public final PLevel[] levels;
	private final byte deviceId;
	private final long deviceTime;

	public PLevelEvent(Pen pen, byte deviceId, long deviceTime, PLevel... levels) {
		this.pen = pen;
		this.deviceId = deviceId;
		this.deviceTime = deviceTime;
		this.levels = levels;
	}

	/**
	 * @return	true if the position changed (an X or Y level is in the event)
	 */
	public boolean isMovement() {
		for (PLevel level : levels)
			if (level.type == PLevel.Type.X || level.type == PLevel.Type.Y)
				return true;
		return false;
	}

	public byte getDeviceId() {
		return deviceId;
	}

	/**
	 * @return	the time of the event as the device gave it, in milliseconds
	 */
	public long getDeviceTime() {
		return deviceTime;
	}
}
