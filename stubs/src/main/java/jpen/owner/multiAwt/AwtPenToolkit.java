/*
 * Stand-in for JPen (jpen.owner.multiAwt.AwtPenToolkit): no registry serves JPen. Only the members
 * DigitalSign Lite calls. It has one device, "Mouse", fed by the AWT mouse events of the component a
 * listener is added to: X and Y in component pixels, pressure 1 while a button is held, else 0.
 */
package jpen.owner.multiAwt;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import jpen.PLevel;
import jpen.PLevelEvent;
import jpen.PenDevice;
import jpen.PenManager;
import jpen.event.PenListener;

/**
 * Gives the pen manager and connects pen listeners to AWT components.
 */
public class AwtPenToolkit {

	private static final int BUTTONS = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
	private static final PenManager penManager = new PenManager();
	private static final PenDevice mouse = new PenDevice((byte) 1, "Mouse", "AWT");
	private static final Map<Component, Map<PenListener, MouseAdapter>> connections = new HashMap<>();

	static {
		penManager.addDevice(mouse);
	}

	private static class MouseFeed extends MouseAdapter {
		private final PenListener listener;

		MouseFeed(PenListener listener) {
			this.listener = listener;
		}

		private void deliver(MouseEvent e, boolean movement) {
			long start = System.currentTimeMillis();
			PLevel pressure = new PLevel(PLevel.Type.PRESSURE, (e.getModifiersEx() & BUTTONS) != 0 ? 1f : 0f);
			PLevelEvent ev = movement
					? penManager.levelsChanged(mouse, e.getWhen(), new PLevel(PLevel.Type.X, e.getX()), new PLevel(PLevel.Type.Y, e.getY()), pressure)
					: penManager.levelsChanged(mouse, e.getWhen(), pressure);
			listener.penLevelEvent(ev);
			listener.penTock(1000 / Math.max(1, penManager.pen.getFrequency()) - (System.currentTimeMillis() - start));
		}

		@Override
		public void mousePressed(MouseEvent e) {
			deliver(e, false);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			deliver(e, false);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			deliver(e, true);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			deliver(e, true);
		}
	}

	public static PenManager getPenManager() {
		return penManager;
	}

	public static synchronized void addPenListener(Component component, PenListener listener) {
		Map<PenListener, MouseAdapter> listeners = connections.computeIfAbsent(component, c -> new HashMap<>());
		if (listeners.containsKey(listener))
			return;
		MouseFeed feed = new MouseFeed(listener);
		listeners.put(listener, feed);
		component.addMouseListener(feed);
		component.addMouseMotionListener(feed);
	}

	public static synchronized void removePenListener(Component component, PenListener listener) {
		Map<PenListener, MouseAdapter> listeners = connections.get(component);
		MouseAdapter feed = listeners == null ? null : listeners.remove(listener);
		if (feed == null)
			return;
		component.removeMouseListener(feed);
		component.removeMouseMotionListener(feed);
		if (listeners.isEmpty())
			connections.remove(component);
	}
}
