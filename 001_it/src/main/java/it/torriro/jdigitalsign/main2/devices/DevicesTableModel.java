/*
 * Table model that shows a list of device modules as rows with name, path and disabled status. The
 * columns come from COLUMNS through the localized base class, and init swaps in a new list and
 * repaints.
 */
package it.torriro.jdigitalsign.main2.devices;

import it.torriro.jdigitalsign.gui2.LocalizedTableModel;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.util.List;

public class DevicesTableModel extends LocalizedTableModel {
	private static final ColumnDescriptor[] COLUMNS = new ColumnDescriptor[] {
		new ColumnDescriptor("devices.name", 30),
		new ColumnDescriptor("devices.path", 45),
		new ColumnDescriptor("devices.disabledTitle", 15)
	};
	
	private List<Module> modules;
	
	@Override
	protected ColumnDescriptor[] getColumnDescriptors() {
		return COLUMNS;
	}

	/**
	 * Keeps the caller's list rather than copying it. Passing null leaves an empty table, because
	 * getRowCount and getValueAt both check for null.
	 */
	public void init(List<Module> modules) {
		this.modules = modules;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return modules == null ? 0 : modules.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (modules == null) {
			return null;
		}
		Module module = modules.get(rowIndex);
		if (columnIndex == 0) {
			return module.getName();
		} else if (columnIndex == 1) {
			return module.getValue();
		} else if (columnIndex == 2) {
			// isDisabled returns a Boolean, so the null check avoids an unboxing
			// NullPointerException. A null or false flag leaves the cell blank.
			if (module.isDisabled() != null && module.isDisabled()) {
				return LocalizationRes.getString("devices.disabled");
			}
		}
		return null;
	}
}
