/*
 * Panel that lets the user choose the signature's time reference: either an explicit signing time
 * or a timestamp from one of the configured server accounts. create restores the radio choice from
 * settings, fills the account combo, sets which controls are enabled and then registers for
 * timestamp-option changes. finish must be called to unregister. In the dialog flow, validateData
 * and save run on OK, and configure later copies the chosen value into the signer's parameters.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.SignatureParams;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JDateTimePicker;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.schema.timestamp.Servers;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

public class TimerefPanel extends BasePanel implements SignerConfigurator, SettingsListener {
	private final static String[]	OPTION_CONTROL_NAMES = {"signingTimeRadio", "timestampRadio"};

	protected JRadioButton			signingTimeRadio;
	protected JRadioButton			timestampRadio;
	protected JDateTimePicker		signingTime;
	protected JComboBox				timestampAccount;

	/**
	 * Combo entry that shows the server name while keeping the Server object for configure.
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
	
	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		super.create(sf, parent);
		
		// Only the two radio buttons named in OPTION_CONTROL_NAMES are restored, so the picked
		// date and account are not persisted by this panel.
		settings.loadControls("timeRef.", buildResult, OPTION_CONTROL_NAMES);
		
		setupTimestampAccounts();
		
		// Runs after loading so that the enabled fields match the restored radio selection.
		timeSrcChanged();
		
		// Registration happens last, and finish removes it again.
		settings.addSettingListener(SettingsListener.Topic.timestampOptions, this);
	}

	private void setupTimestampAccounts() {
		// Cleared first because this also runs on each settings change, and each run re-adds every
		// account.
		timestampAccount.removeAllItems();
		
		SettingsTimestamp	settingsTimestamp = (SettingsTimestamp)settings.getChildSettings("SettingsTimestamp");
		Servers	accounts = settingsTimestamp.getServers();
    	for (Server server: accounts.getServer())
    		timestampAccount.addItem(new Item(server));
    	// With no servers nothing is selected and the index stays -1, which validateData rejects
    	// when the timestamp option is chosen.
    	if (accounts.getServer().size() != 0)
    		timestampAccount.setSelectedIndex(0);
	}
	
	@Override
	public void finish() {
		settings.removeSettingListener(SettingsListener.Topic.timestampOptions, this);
	}
	
	@Override
	public void validateData() throws LocalizedException {
		// Example: if the timestamp radio is chosen and the account list is empty, the index is
		// -1, so the message key msg.selectTsaAccount is raised.
		if (timestampRadio.isSelected() && timestampAccount.getSelectedIndex() < 0)
			throw new LocalizedException("msg.selectTsaAccount");
	}
	
	@Override
	public void save() {
		settings.saveControls("timeRef.", buildResult, OPTION_CONTROL_NAMES);
	}

	protected void timeSrcChanged() {
		GuiUtils.enableControls(buildResult, signingTimeRadio.isSelected(), "signingTime");
		GuiUtils.enableControls(buildResult, timestampRadio.isSelected(), "timestampAccount");
	}
	@Override public void configure(Signer signer, SignerConfiguratorParams confParams) throws LocalizedException {
		SignatureParams params = signer.getParams();
		// If neither radio is selected, the params are left unchanged. The cast relies on
		// validateData having ensured that an account is selected.
		if (signingTimeRadio.isSelected())
			params.setSigningTime(signingTime.getDate());
		else if (timestampRadio.isSelected())
			params.setTimestampAccount(((Item)timestampAccount.getSelectedItem()).getServer());
	}

	@Override
	public void onSettingsChanged(SettingsListener.Topic topic) {
		// Rebuilding resets the selection to the first account, so any earlier choice is lost.
		setupTimestampAccounts();
	}
}
