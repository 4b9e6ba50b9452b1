/*
 * Modal dialog that picks the timestamp server account used to add a timestamp. The constructor
 * fills the combo from the SettingsTimestamp child settings and selects the first account if there
 * is one. ok refuses to close without a selection. configure shows the dialog and, once accepted,
 * writes the chosen server into the timestamper's parameters; otherwise it throws CancelException.
 */
package it.torriro.jdigitalsign.main2.timestamp;

import it.torriro.jdigitalsign.crypt2.timestamp.TimestampParams;
import it.torriro.jdigitalsign.crypt2.timestamp.Timestamper;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.schema.timestamp.Servers;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ConfigureAddTimestampDialog extends BaseDialog {
	protected JComboBox				timestampAccount;
	
	/**
	 * Combo entry that shows a server's name while keeping the Server object for configure.
	 */
	private static class Item {
		private final Server			server;
		
		private Item(Server server) {
			this.server = server;
		}
		
		public String toString() {
			return server.getName();
		}
		
		public Server getServer() {
			return server;
		}
	}
	
	public ConfigureAddTimestampDialog(Window owner, ServiceFactory sf) {
		super(owner);
		create(sf, SettingsForGui.PERSIST_FORM_NONE);
		
		// Runs after create, because the combo must already exist before accounts are added to it.
		SettingsTimestamp	settingsTimestamp = (SettingsTimestamp)settings.getChildSettings("SettingsTimestamp");
		Servers	accounts = settingsTimestamp.getServers();
    	for (Server server: accounts.getServer())
    		timestampAccount.addItem(new Item(server));
    	if (accounts.getServer().size() != 0)
    		timestampAccount.setSelectedIndex(0);
	}
	
	protected void ok() {
		if (timestampAccount.getSelectedItem() == null) {
			// An empty account list leaves no selected item, so the message is reported and the
			// dialog stays open.
			GuiUtils.reportException(new LocalizedException("msg.selectTsaAccount"), null);
			return;
		}
		setModalResult(JOptionPane.OK_OPTION);
		close();
	}
	
	public void configure(Timestamper timestamper) throws LocalizedException {
		setVisible(true);
		if (getModalResult() != JOptionPane.OK_OPTION)
			throw new CancelException();
		
		TimestampParams params = timestamper.getParams();
		// The selection that ok checked is the item cast here.
		params.setTimestampAccount(((Item)timestampAccount.getSelectedItem()).getServer());
	}
}
