package it.torriro.testsupport;

import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGuiListener;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;

import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.Callback;

/**
 * The services a SOAP call of the program takes (SoapAsyncCaller): settings in a folder (as the windows take them), the
 * InternetConnector on them, and a GuiProvider whose progress "dialog" waits, as the modal DownloadDialog
 * does, until the call under way has finished.
 */
public final class SoapCallServices {

	private SoapCallServices() {
	}

	/**
	 * @param settingsDir	the folder of the settings
	 * @return				a factory with Settings, InternetConnector and GuiProvider
	 */
	public static ServiceFactory assemble(Path settingsDir) {
		ServiceFactory sf = new ServiceFactory(null);
		sf.addService(ServiceName.Settings, new SettingsForGui(new FolderSettings(settingsDir)));
		sf.addService(ServiceName.GuiProvider, new WaitingGui());
		sf.addService(ServiceName.InternetConnector, new InternetConnector());
		return sf;
	}

	private static class WaitingGui implements GuiProvider, DownloadProgressGui {
		private final Semaphore done = new Semaphore(0);

		@Override
		public void setServiceFactory(ServiceFactory sf) {
		}

		@Override
		public DownloadProgressGui querySoapCall() {
			return this;
		}

		@Override
		public void showGui() {
			try {
				if (!done.tryAcquire(60, TimeUnit.SECONDS))
					throw new IllegalStateException("SOAP call not finished");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void downloadFinished(boolean ok) {
			done.release();
		}

		@Override
		public void downloadCanceled() {
			done.release();
		}

		@Override
		public void downloadFailed(Exception e) {
			done.release();
		}

		@Override
		public void initializeProgress(String name, int total, Object... params) {
		}

		@Override
		public void setProgress(int done) {
		}

		@Override
		public void setGuiTitle(String title) {
		}

		@Override
		public void setUrl(String url) {
			// a new call: forget the end of a call that finished before it was waited for
			done.drainPermits();
		}

		@Override
		public void updateProgress(int future) {
		}

		@Override
		public void setProgressListener(DownloadProgressGuiListener queryCancelListener) {
		}

		@Override
		public void reportException(Throwable t, String keyType, Object... params) {
			throw new AssertionError(keyType, t);
		}

		@Override
		public boolean promptTrustCnipaSigner(String signerName) {
			throw new UnsupportedOperationException();
		}

		@Override
		public DownloadProgressGui queryDownloadTrustedDb(String url, String key) throws LocalizedException {
			throw new UnsupportedOperationException();
		}

		@Override
		public DownloadProgressGui queryTimestamp(String url, String alias, Callback[] cbs) throws LocalizedException {
			throw new UnsupportedOperationException();
		}

		@Override
		public DownloadProgressGui queryCrlUpdate(String url, boolean force) throws LocalizedException {
			throw new UnsupportedOperationException();
		}

		@Override
		public char[] loginSmartcard(String defaultTokenName) throws LocalizedException {
			throw new UnsupportedOperationException();
		}
	}
}
