/*
 * Stand-in for JPen (jpen.event.PenAdapter): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen.event;

import jpen.PLevelEvent;

/**
 * A {@link PenListener} that ignores everything; subclasses override what they need.
 */
public class PenAdapter implements PenListener {

	@Override
	public void penLevelEvent(PLevelEvent ev) {
	}

	@Override
	public void penTock(long availableMillis) {
	}
}
