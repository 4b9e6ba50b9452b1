/*
 * Callback with a single method, queryCancel, for a DownloadProgressGui listener.
 */
package it.torriro.jdigitalsign.utils.service.itf;

public interface DownloadProgressGuiListener {

	public void queryCancel();
	
}
