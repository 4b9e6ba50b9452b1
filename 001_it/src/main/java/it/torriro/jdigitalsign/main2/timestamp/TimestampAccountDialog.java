/*
 * Modal editor for one timestamp server account that changes the passed Server object in place.
 * The constructor shows the protocol as read-only text, adapts the address label, and hides
 * controls that do not apply to that protocol. It then copies each server field into a control,
 * decrypting the stored password. The toggle handlers keep dependent fields enabled in step with
 * their checkboxes. ok writes every control back into the same Server, encrypting the password,
 * before setting the OK result.
 */
package it.torriro.jdigitalsign.main2.timestamp;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.net.timestamp.HashType;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TimestampAccountDialog extends BaseDialog {
	private final Server				server;
	
	protected JTextField				protocol;
	protected JTextField				txtName;
	protected JCheckBox					usePolicy;
	protected JTextField				txtPolicy;
	protected JComboBox					hashType;
	protected JLabel					addressLabel;
	protected JTextField				txtAddress;
	protected JTextField				txtPort;
	protected JCheckBox					useAuth;
	protected JCheckBox					promptAuth;
	protected JTextField				txtLogin;
	protected JTextField				pwdPassword;

	public TimestampAccountDialog(Window owner, ServiceFactory sf, Server server) throws Exception {
		super(owner);
		create(sf, SettingsForGui.PERSIST_FORM_NONE);
		this.server = server;
		
		TimestampProtocolType proto = TimestampProtocolType.getProtocolByOption(server.getProto(), true);
		protocol.setText(proto.localizedName());
		// TCP accounts hide "accessGroup" but keep the port; all other protocols hide the port
		// fields.
		if (TimestampProtocolType.rfc3161tcp.equals(proto)) {
			addressLabel.setText(LocalizationRes.getString("tsa.acc.addressTcp"));
			GuiUtils.showControls(buildResult, false, "accessGroup");
		} else {
			addressLabel.setText(LocalizationRes.getString("tsa.acc.addressHttp"));
			GuiUtils.showControls(buildResult, false, "portLabel", "txtPort");
		}
		
		txtName.setText(server.getName());
		// These Boolean fields may be null, and null counts as false.
		usePolicy.setSelected(server.isPolicyAdd() != null && server.isPolicyAdd());
		txtPolicy.setText(server.getPolicyOID());
		
		for (HashType type: HashType.values())
			hashType.addItem(type);
		// A missing hash, or one that getTypeByOption does not map (giving null), defaults to
		// sha256.
		HashType selectedHash = null;
		if (server.getHash() != null)
			selectedHash = HashType.getTypeByOption(server.getHash());
		if (selectedHash == null)
			selectedHash = HashType.sha256;
		hashType.setSelectedItem(selectedHash);
		
		txtAddress.setText(server.getValue());
		// A missing port is shown as "0".
		txtPort.setText(server.getPort() == null ? "0" : server.getPort().toString());

		useAuth.setSelected(server.isAskPsw() != null && server.isAskPsw());
		promptAuth.setSelected(server.isAuthority()!=null && server.isAuthority());
		txtLogin.setText(server.getUser());
		// The password is kept encrypted on the server and decrypted only into this field; ok
		// encrypts it again.
		pwdPassword.setText(SecurityUtils.decryptString(server.getPsw()));
		
		// Run once so that the enabled states match the loaded values; useAuth also applies
		// promptAuth.
		usePolicy();
		useAuth();
		pack();
	}

	protected void usePolicy() {
		GuiUtils.enableControls(buildResult, usePolicy.isSelected(), "txtPolicy");
	}
	protected void useAuth() {
		GuiUtils.enableControls(buildResult, useAuth.isSelected(), "promptAuth");
		promptAuth();
	}
	protected void promptAuth() {
		// Example: with useAuth checked and promptAuth unchecked, the login and password fields
		// are enabled; checking promptAuth disables them again.
		GuiUtils.enableControls(buildResult, useAuth.isSelected() && !promptAuth.isSelected(), "txtLogin", "pwdPassword");
	}
	
	protected void ok() {
		try {
			// Writes go straight into the Server passed to the constructor, the same object that
			// getServer returns.
			server.setName(txtName.getText());
			server.setPolicyAdd(usePolicy.isSelected());
			server.setPolicyOID(txtPolicy.getText());
			server.setHash(((HashType)hashType.getSelectedItem()).name());
			
			server.setValue(txtAddress.getText());
			String port = txtPort.getText();
			// An empty port becomes 0. Non-numeric text makes parseInt throw; the error is
			// reported and the dialog stays open without the OK result.
			server.setPort(port != null && !"".equals(port) ? Integer.parseInt(port) : 0);
			
			// useAuth is stored as askPsw and promptAuth as authority, mirroring how the
			// constructor reads them.
			server.setAskPsw(useAuth.isSelected());
			server.setAuthority(promptAuth.isSelected());
			server.setUser(txtLogin.getText());
			server.setPsw(SecurityUtils.encryptString(pwdPassword.getText()));
			
			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.saveOptions");
		}
	}
	
	public Server getServer() {
		return server;
	}
}
