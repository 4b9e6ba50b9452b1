/*
 * Stand-in for JPen (jpen.PenManager): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the pen and the devices that feed it.
 */
public class PenManager {

	public final Pen pen = new Pen(this);
	private final Map<Byte, PenDevice> devices = new LinkedHashMap<>();

	public synchronized void addDevice(PenDevice device) {
		devices.put(Byte.valueOf(device.getId()), device);
	}

	public synchronized Collection<PenDevice> getDevices() {
		return Collections.unmodifiableCollection(devices.values());
	}

	public synchronized PenDevice getDevice(byte id) {
		return devices.get(Byte.valueOf(id));
	}

	/**
	 * Applies the changed levels to the pen and builds the event for the listeners.
	 * @param device		the device that changed
	 * @param deviceTime	the time of the change in milliseconds
	 * @param levels		the changed levels
	 * @return				the event
	 */
	public PLevelEvent levelsChanged(PenDevice device, long deviceTime, PLevel... levels) {
		pen.apply(levels);
		return new PLevelEvent(pen, device.getId(), deviceTime, levels);
	}
}
