/*
 * Fetches a trust list from a URL into a file or a stream. The file variant opens the file, hands
 * that stream to the stream variant and closes it afterwards. The stream variant takes the
 * internet connector from the service factory, opens a connection to the URL, and lets a
 * Downloader copy the body while it reports progress to the GUI.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDownloader;
import it.torriro.jdigitalsign.net.Downloader;
import it.torriro.jdigitalsign.net.DownloaderBase;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CnipaTslStoreDownloader implements TrustedStoreDownloader {

	private final ServiceFactory sf;
	private final DownloadProgressGui gui;
	private final String url;

	public CnipaTslStoreDownloader(ServiceFactory sf, DownloadProgressGui gui, String url) {
		this.sf = sf;
		this.gui = gui;
		this.url = url;
	}

	@Override
	public void download(File file) throws LocalizedException {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				this.download(fos);
			} finally {
				// Closing in finally releases the file even when the download throws.
				fos.close();
			}
		} catch (LocalizedException e) {
			throw e;
		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	@Override
	public void download(OutputStream stream) throws Exception {
		InternetConnector connector = (InternetConnector) sf.getService(ServiceName.InternetConnector);
		Downloader downloader = new Downloader(gui, connector);
		downloader.setMode(DownloaderBase.Mode.userClose);
		downloader.download(connector.setupConnection(url), null, stream);
	}

}
