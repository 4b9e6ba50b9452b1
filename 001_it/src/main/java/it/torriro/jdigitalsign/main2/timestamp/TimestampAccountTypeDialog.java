/*
 * Modal dialog for choosing a new timestamp account's protocol from every TimestampProtocolType
 * value, with the first one preselected. ok records the choice before closing, so getProtocol
 * returns null unless the dialog was accepted.
 */
package it.torriro.jdigitalsign.main2.timestamp;

import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class TimestampAccountTypeDialog extends BaseDialog {
	protected JComboBox				type;
	
	private TimestampProtocolType	protocol;
	
	private static class Item {
		private final TimestampProtocolType		protocol;
		
		private Item(TimestampProtocolType protocol) {
			this.protocol = protocol;
		}
		
		public String toString() {
			return protocol.localizedName();
		}
		
		public TimestampProtocolType getProtocol() {
			return protocol;
		}
	}
	
	public TimestampAccountTypeDialog(Window owner, ServiceFactory sf) {
		super(owner);
		create(sf, SettingsForGui.PERSIST_FORM_NONE);
		
		for (TimestampProtocolType protocol: TimestampProtocolType.values())
			type.addItem(new Item(protocol));
		// Requires at least one protocol value; on an empty combo, selecting index 0 would throw.
		type.setSelectedIndex(0);
	}
	
	protected void ok() {
		// Stored in a field because the combo is not read again after closing.
		protocol = ((Item)type.getSelectedItem()).getProtocol();
		setModalResult(JOptionPane.OK_OPTION);
		close();
	}
	
	public TimestampProtocolType getProtocol() {
		return protocol;
	}
}
