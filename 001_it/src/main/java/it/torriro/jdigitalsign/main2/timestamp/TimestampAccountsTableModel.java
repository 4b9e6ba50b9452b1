/*
 * Presents the dialog's server list as a three-column table: account name, localized protocol name
 * and the server value. init keeps the caller's list itself rather than a copy, so the owner must
 * fire row events after each change to that list.
 */
package it.torriro.jdigitalsign.main2.timestamp;

import it.torriro.jdigitalsign.gui2.LocalizedTableModel;
import it.torriro.jdigitalsign.net.timestamp.TimestampProtocolType;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.util.List;

public class TimestampAccountsTableModel extends LocalizedTableModel {

	private static final ColumnDescriptor[] COLUMNS = {
		new ColumnDescriptor("tsa.account", 40),
		new ColumnDescriptor("tsa.protocol", 20),
		new ColumnDescriptor("tsa.communication", 40) 
	};
	
	private List<Server> servers;
	
	@Override
	protected ColumnDescriptor[] getColumnDescriptors() {
		return COLUMNS;
	}
	
	public void init(List<Server> servers) {
		this.servers = servers;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		// Before init the list is null, and the table shows no rows.
		return servers == null ? 0 : servers.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (servers == null) {
			return null;
		}

		Server server = servers.get(rowIndex);
		if (columnIndex == 0) {
			return server.getName();

		} else if (columnIndex == 1) {
			try {
				TimestampProtocolType proto;
				proto = TimestampProtocolType.getProtocolByOption(
						server.getProto(), false);
				// An unrecognised protocol option shows as an empty cell. A LocalizedException
				// from the lookup is rethrown through UnexpectedException, because getValueAt
				// cannot declare it.
				return proto == null ? "" : proto.localizedName();
			} catch (LocalizedException e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}

		} else if (columnIndex == 2) {
			return server.getValue();

		} else {
			return null;
		}
	}
}
