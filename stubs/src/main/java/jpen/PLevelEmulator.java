/*
 * Stand-in for JPen (jpen.PLevelEmulator): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen;

/**
 * Emulates levels a device lacks. The stand-in's only device, the mouse, has real buttons, so the
 * trigger pressure is only kept.
 */
public class PLevelEmulator {

	private float pressureTriggerForLeftCursorButton = -1;

	public void setPressureTriggerForLeftCursorButton(float pressure) {
		this.pressureTriggerForLeftCursorButton = pressure;
	}
}
