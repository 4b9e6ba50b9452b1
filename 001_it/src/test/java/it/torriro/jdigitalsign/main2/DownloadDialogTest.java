package it.torriro.jdigitalsign.main2;

import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class DownloadDialogTest {

	@Test
	void showGuiBlocksUntilTheDownloadEndsAndClosingTheWindowAsksToCancel() throws Exception {
		DownloadDialog dialog = onEdt(DownloadDialog::new);
		AtomicBoolean cancelAsked = new AtomicBoolean();
		dialog.setProgressListener(() -> cancelAsked.set(true));
		Thread downloader = new Thread(dialog::showGui);
		downloader.start();
		waitForWindow(DownloadDialog.class);

		onEdt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
		assertTrue(cancelAsked.get());
		assertTrue(onEdt(dialog::isVisible));
		assertTrue(downloader.isAlive());

		dialog.downloadFinished(true);
		downloader.join(10000);
		assertFalse(downloader.isAlive());
		assertFalse(onEdt(dialog::isVisible));
	}
}
