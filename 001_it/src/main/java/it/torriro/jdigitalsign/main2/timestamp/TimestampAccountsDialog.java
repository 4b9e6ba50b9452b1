/*
 * Lets the user edit the list of timestamp server accounts stored in the timestamp settings. The
 * constructor copies each stored server whose protocol option is recognised into a private working
 * list, and the table model displays that list directly. Add, modify, remove and move change only
 * that list and then tell the model which rows changed. Nothing reaches the settings until ok()
 * replaces the stored server list with the working list, saves it and fires a timestamp options
 * change, so cancelling leaves the stored settings as they were.
 */
package it.torriro.jdigitalsign.main2.timestamp;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.beanutils.PropertyUtils;

public class TimestampAccountsDialog extends BaseDialog {

	/**
	 * Working copies edited by the dialog; the same list instance is handed to the table model, so
	 * every change here must be followed by the matching fire call on the model.
	 */
	private final List<Server> servers;
	protected JTable accountsTable;

	private final TimestampAccountsTableModel accountsTableModel;

	public TimestampAccountsDialog(Window owner, ServiceFactory sf)
			throws Exception {
		super(owner);
		create(sf);
				
		SettingsTimestamp settingsTimestamp = (SettingsTimestamp) settings
				.getChildSettings(SettingsTimestamp.class.getSimpleName());
		
		List<Server> servers = settingsTimestamp.getServers().getServer();
		
		this.servers = new ArrayList<Server>(servers.size());
		for (Server server: servers) {
			TimestampProtocolType protocol;
			// Servers whose proto option yields no protocol type are left out of the working list,
			// so they are dropped from the settings if the user presses OK.
			protocol = TimestampProtocolType.getProtocolByOption(
					server.getProto(), false);
			if (protocol == null) {
				continue;
			}
			// A copy is kept so that edits do not touch the settings objects before ok().
			this.servers.add(copyServer(server));
		}

		accountsTableModel = new TimestampAccountsTableModel();
		accountsTable.setModel(accountsTableModel);
		accountsTableModel.init(this.servers);

		// Sets the initial enabled state of the row actions from the current selection count.
		accountsTableSelected();
	}

	private static Server copyServer(Server server) throws Exception {
		// Starts from a fresh Server built by the settings object factory and fills it from the
		// source.
		return copyServer(server, SettingsTimestamp.of.createServer());
	}

	private static Server copyServer(Server server, Server copy) 
			throws Exception {
		PropertyUtils.copyProperties(copy, server);
		/*
		 * JAXB option work with isXXXX and setXXXX but PropertyUtils works with 
		 * getXXXX and setXXXX so we need to manually copy boolean flagged
		 * options (calling method isXXXX or setXXXX).
		 */
		copy.setAskPsw(server.isAskPsw());
		copy.setAuthority(server.isAuthority());
		copy.setPolicyAdd(server.isPolicyAdd());
		return copy;
	}

	protected void accountsTableSelected() {
		// Any selection count above zero enables the four row actions named below; zero disables
		// them.
		int rows = accountsTable.getSelectedRowCount();
		GuiUtils.enableControls(buildResult, rows != 0, 
				"removeAccount", "modifyAccount", "moveUp", "moveDown");
	}

	protected void newAccount() {
		try {
			/*
			 * Select account type to create.
			 */
			TimestampAccountTypeDialog typeDialog;
			typeDialog = new TimestampAccountTypeDialog(this, sf);
			typeDialog.setVisible(true);
			if (typeDialog.getModalResult() != JOptionPane.OK_OPTION) {
				return;
			}
			/*
			 * Show edit window (and create the requested account).
			 */
			Server server = SettingsTimestamp.of.createServer();
			// The new server carries only the protocol option chosen in the type dialog before the
			// edit dialog fills in the rest.
			server.setProto(typeDialog.getProtocol().getOption());
			TimestampAccountDialog tsa;
			tsa = new TimestampAccountDialog(this, sf, server);
			tsa.setVisible(true);
			if (tsa.getModalResult() != JOptionPane.OK_OPTION) {
				return;
			}
			// The new row index equals the old size, so the appended server is reported as one
			// inserted row; e.g. with 3 servers it is row 3.
			int at = servers.size();
			servers.add(tsa.getServer());
			accountsTableModel.fireTableRowsInserted(at, at);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.showOptions");
		}
	}
	
	protected void removeAccount() {
		try {
			// Uses the lead selected row; an exception from the lookup or the dialog is reported
			// by the catch below.
			int row = accountsTable.getSelectedRow();
			Server server = servers.get(row);
			int response = JOptionPane.showConfirmDialog(this,
					LocalizationRes.formatString("msg.removeTsa",
							server.getName()), DefinesConst
							.getProductName(sf), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (response != JOptionPane.YES_OPTION) {
				return;
			}
			// The server is removed only after a Yes answer, and the table is told that the single
			// row is gone.
			servers.remove(row);
			accountsTableModel.fireTableRowsDeleted(row, row);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.deleteTsa");
		}
	}
	
	protected void modifyAccount() {
		try {
			int row = accountsTable.getSelectedRow();
			TimestampAccountDialog tsa;
			tsa = new TimestampAccountDialog(this, sf, 
					copyServer(servers.get(row)));
			tsa.setVisible(true);
			if (tsa.getModalResult() != JOptionPane.OK_OPTION) {
				return;
			}
			servers.set(row, tsa.getServer());
			accountsTableModel.fireTableRowsUpdated(row, row);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.showOptions");
		}
	}
	
	protected void moveUp() {
		moveSelected(-1);
	}
	
	protected void moveDown() {
		moveSelected(1);
	}

	private void moveSelected(int step) {
		try {
			int row = accountsTable.getSelectedRow();
			int newrow = row + step;
			// Moves past either end are ignored: moveUp on row 0 gives -1, and moveDown on the
			// last row gives servers.size().
			if (newrow < 0 || newrow >= servers.size()) {
				return;
			}
			Collections.swap(servers, row, newrow);
			// Only the two swapped rows change, reported as one range from the smaller to the
			// larger index; e.g. moving row 3 up updates rows 2 to 3.
			accountsTableModel.fireTableRowsUpdated(
					Math.min(row, newrow),
					Math.max(row, newrow));
			// The selection is cleared and the lead index moves to the server's new position.
			accountsTable.getSelectionModel().clearSelection();
			accountsTable.getSelectionModel().setLeadSelectionIndex(newrow);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.moveTsa");
		}
	}

	@Override
	protected void ok() {
		try {
			SettingsTimestamp settingsTimestamp = (SettingsTimestamp) settings
					.getChildSettings(SettingsTimestamp.class.getSimpleName());
			List<Server> settingsServer = settingsTimestamp.getServers()
					.getServer();
			// The stored list is emptied and refilled in place with the working copies, in their
			// displayed order, before it is saved.
			settingsServer.clear();
			settingsServer.addAll(servers);
			settingsTimestamp.saveSettings();
			// Listeners hear of the change only after a successful save; any failure is reported,
			// and the dialog stays open because close() is skipped.
			settings.fireSettingChanged(SettingsListener.Topic.timestampOptions);
			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.saveOptions");
		}
	}
	
}
