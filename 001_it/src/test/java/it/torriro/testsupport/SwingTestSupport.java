package it.torriro.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/**
 * Helpers for tests of the Swing windows: run on the event thread, wait for a window, find a component by name.
 */
public final class SwingTestSupport {

	private SwingTestSupport() {
	}

	/**
	 * Runs the task on the event thread and returns its result
	 */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception ex) {
				failure.set(ex);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Waits up to 10 s for a showing window of the given class
	 */
	public static <W extends Window> W waitForWindow(Class<W> type) throws Exception {
		return waitFor(type.getSimpleName(), () -> showing(type));
	}

	private static <T> T waitFor(String what, Callable<T> probe) throws Exception {
		for (int i = 0; i < 200; i++) {
			T found = probe.call();
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + what + " shown");
	}

	/**
	 * A showing window of the given class, or null
	 */
	public static <W extends Window> W showing(Class<W> type) throws Exception {
		return onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			return null;
		});
	}

	/**
	 * Clicks the named button later on the event thread, so that a modal dialog it opens doesn't block the test
	 */
	public static void clickLater(Component root, String name) {
		EventQueue.invokeLater(() -> find(root, name, AbstractButton.class).doClick());
	}

	/**
	 * Waits for a message box (JOptionPane), closes it and returns its message
	 */
	public static String waitForMessage() throws Exception {
		return waitFor("message box", () -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window.isShowing() ? first(window, JOptionPane.class) : null;
				if (pane != null) {
					window.dispose();
					return String.valueOf(pane.getMessage());
				}
			}
			return null;
		}));
	}

	private static <C extends Component> C first(Component root, Class<C> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				C found = first(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The component of the given name under root (root included), or null
	 */
	public static <C extends Component> C find(Component root, String name, Class<C> type) {
		if (name.equals(root.getName()) && type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				C found = find(child, name, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
