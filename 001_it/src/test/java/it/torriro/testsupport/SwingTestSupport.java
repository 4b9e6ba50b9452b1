package it.torriro.testsupport;

import it.torriro.jdigitalsign.main2.ExceptionDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
		return waitFor(type, () -> showing(type));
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
	 * Waits up to 10 s for a component of the given class in a showing window (a JOptionPane's question, a JFileChooser)
	 */
	public static <C extends Component> C waitForComponent(Class<C> type) throws Exception {
		return waitFor(type, () -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				C inside = window.isShowing() ? find(window, type) : null;
				if (inside != null) {
					return inside;
				}
			}
			return null;
		}));
	}

	private static <T> T waitFor(Class<?> type, Callable<T> probe) throws Exception {
		for (int i = 0; i < 200; i++) {
			T found = probe.call();
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Waits for a message box (JOptionPane), closes it and returns its message
	 */
	public static String waitForMessage() throws Exception {
		JOptionPane pane = waitForComponent(JOptionPane.class);
		return onEdt(() -> {
			SwingUtilities.getWindowAncestor(pane).dispose();
			return String.valueOf(pane.getMessage());
		});
	}

	/**
	 * Clicks the named button later on the event thread, so that a modal dialog it opens doesn't block the test
	 */
	public static void clickLater(Component root, String name) {
		EventQueue.invokeLater(() -> find(root, name, AbstractButton.class).doClick());
	}

	/**
	 * The first component of the given class under root (root included), or null
	 */
	public static <C extends Component> C find(Component root, Class<C> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				C found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for a file chooser (a modal open or save dialog) and approves the given file in it
	 */
	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = waitForComponent(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/**
	 * Waits for the error the program reports (GuiUtils.reportException: the ExceptionDialog), closes it and
	 * returns its text, white space collapsed
	 */
	public static String closeReportedError() throws Exception {
		ExceptionDialog reported = waitForWindow(ExceptionDialog.class);
		return onEdt(() -> {
			String text = find(reported, "message", JEditorPane.class).getText().replaceAll("\\s+", " ");
			find(reported, "okButton", JButton.class).doClick();
			return text;
		});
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

	/** What a test does with a window's component on the event thread */
	public interface UiAction<C> {
		void run(C component) throws Exception;
	}

	/**
	 * Waits in the background ({@link #waitForComponent}) for a showing window that is or holds a component of the
	 * given class (a dialog, a JFileChooser, a JOptionPane) and acts on that component on the event thread; join
	 * the result to see it done
	 */
	public static <C extends Component> CompletableFuture<Void> whenShown(Class<C> type, UiAction<C> action) {
		return CompletableFuture.runAsync(() -> {
			try {
				C found = waitForComponent(type);
				onEdt(() -> {
					action.run(found);
					return null;
				});
			} catch (Exception ex) {
				throw new CompletionException(ex);
			}
		});
	}
}
