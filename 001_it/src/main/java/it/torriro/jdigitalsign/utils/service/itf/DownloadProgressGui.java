/*
 * Progress display for a download, which is shown and then initialized with a name and a total.
 * Progress moves through setProgress or updateProgress, and the display ends as finished, canceled
 * or failed.
 */
package it.torriro.jdigitalsign.utils.service.itf;

public interface DownloadProgressGui {
	
	void showGui();
	
	void initializeProgress(String name, int total, Object ... params);

	void setProgress(int done);

	void downloadFinished(boolean closeDialog);

	void downloadCanceled();

	void setGuiTitle(String title);

	void setUrl(String url);

	void updateProgress(int step);

	public void downloadFailed(Exception e);

	/**
	 * Registers the listener whose queryCancel method receives cancel requests.
	 */
	public void setProgressListener(DownloadProgressGuiListener queryCancelListener);

}
