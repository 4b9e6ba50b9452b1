/*
 * Steps for refreshing a downloadable trusted store: `beginLoad` and `finishLoad` bracket a load
 * with a success flag. `getLastUpdate` and `needToDownload` compare local and remote dates, `load`
 * or `download` yields a descriptor, and failures go to `reportDownloadException`.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Date;

public interface DownloadableTrustedCertStoreSpi {
	void reportDownloadException(LocalizedException e);
	
	void beginLoad() throws Exception;
	void finishLoad(boolean success) throws Exception;
	
	Date getLastUpdate() throws Exception;
	boolean needToDownload(Date localDate, Date remoteDate) throws Exception;
	TrustedStoreDescriptor load(long createDate) throws Exception;
	
	TrustedStoreDescriptor download(long createDate) throws Exception;
	
	String getDescription();
}
