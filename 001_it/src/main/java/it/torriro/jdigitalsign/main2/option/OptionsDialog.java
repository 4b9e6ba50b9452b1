/*
 * Options dialog whose panels are set up by create; its OK handler closes the dialog with OK only
 * when saving succeeds.
 */
package it.torriro.jdigitalsign.main2.option;

import it.torriro.biosign.gui.BiosignOptions;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseMultipanelDialog;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

import javax.swing.JOptionPane;

public class OptionsDialog extends BaseMultipanelDialog {
	protected GeneralOptions generalOptions;
	protected InternetOptions internetOptions;
	protected BiosignOptions biosignOptions;

	public OptionsDialog(Window owner, ServiceFactory sf) {
		super(owner);
		create(sf);
	}

	protected void ok() {
		try {
			// A false result keeps the dialog open; any thrown error is reported and also leaves
			// it open.
			if (!save()) return;

			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.saveOptions");
		}
	}
}
