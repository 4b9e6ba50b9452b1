/*
 * Callback that DocumentInfoPanel forwards report tree selection events to.
 */
package it.torriro.jdigitalsign.main2;

public interface DocumentInfoPanelListener {

	void onReportTreeSelected();
	
}
