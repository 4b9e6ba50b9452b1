package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;

import java.io.File;

/**
 * Describes one downloadable trusted store: its URL, how to download and load it, and where it is
 * kept on disk.
 */
public interface DownloadableTrustedCertStoreProvider {
	TrustedStoreDownloader createDownloader(ServiceFactory factory, DownloadProgressGui progressGui, String language);
	TrustedStoreLoader createLoader(ServiceFactory factory);
	
	String getUrl();
	String getDescription();
	
	// nome del record nel nostro db
	String getDbStoreName();
	
	// percorso assoluto sul disco in cui salvare il file scaricato o il file già scaricato
	File buildStoreFilePath();
}
