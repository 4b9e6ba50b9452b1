/*
 * Stand-in for JPen (jpen.event.PenListener): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen.event;

import jpen.PLevelEvent;

/**
 * Receives the pen's level changes and its clock ticks.
 */
public interface PenListener {

	void penLevelEvent(PLevelEvent ev);

	/**
	 * Called after each delivered event.
	 * @param availableMillis	the milliseconds left in the pen's period (negative if the listeners lag)
	 */
	void penTock(long availableMillis);
}
