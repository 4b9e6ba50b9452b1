package it.torriro.jdigitalsign.gui2;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.main2.ExceptionDialog;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

class GuiUtilsTest {

	@Test
	void reportsAnErrorInTheExceptionDialogBuiltFromItsView() throws Exception {
		Thread reporter = new Thread(() -> GuiUtils.reportException(new IllegalStateException("disk <full>"), "errordesc.initApp"));
		reporter.start();
		ExceptionDialog dialog = waitForWindow(ExceptionDialog.class);

		assertTrue(dialog.isModal());
		String message = onEdt(() -> find(dialog, "message", JEditorPane.class).getText());
		assertTrue(message.contains("The application could not be initialized."), message);
		assertTrue(message.contains("&lt;full&gt;"), message);
		// the stack starts hidden; the button shows it
		JScrollPane stack = find(dialog, "stackPane", JScrollPane.class);
		assertFalse(onEdt(stack::isVisible));
		onEdt(() -> { find(dialog, "showHideStack", JButton.class).doClick(); return null; });
		assertTrue(onEdt(stack::isVisible));

		onEdt(() -> { find(dialog, "okButton", JButton.class).doClick(); return null; });
		reporter.join(10000);
		assertFalse(reporter.isAlive());
		assertFalse(dialog.isVisible());
	}
}
