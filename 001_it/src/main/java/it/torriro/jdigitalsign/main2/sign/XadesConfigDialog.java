/*
 * Modal wrapper around a XadesConfigPanel. ok validates and saves the panel before closing, and
 * closing also finishes the panel. configure shows the dialog and passes the panel's options to
 * the signer only when the OK result was set; otherwise it throws CancelException.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

import javax.swing.JOptionPane;

public class XadesConfigDialog extends BaseDialog implements SignerConfigurator {
	protected XadesConfigPanel		xadesOptionsPanel = new XadesConfigPanel();
	
	public XadesConfigDialog(Window owner, ServiceFactory sf) {
		super(owner);
		xadesOptionsPanel.create(sf, this);
		create(sf);
	}
	protected void ok() {
		try {
			xadesOptionsPanel.validateData();
			xadesOptionsPanel.save();
			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) { 
			GuiUtils.reportException(t, null);
		}
	}
	@Override public void configure(Signer signer, SignerConfiguratorParams confParams) throws LocalizedException {
		// The modal result is read as soon as setVisible returns; any value other than OK becomes
		// a CancelException.
		setVisible(true);
		if (getModalResult() != JOptionPane.OK_OPTION)
			throw new CancelException();
		xadesOptionsPanel.configure(signer, confParams);
	}
	
	@Override public void close() {
		finish();
		super.close();
	}

	@Override public void finish() {
		xadesOptionsPanel.finish();
	}
}
