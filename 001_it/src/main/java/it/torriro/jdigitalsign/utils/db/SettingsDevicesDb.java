/*
 * Holds the device module list, one JDS_DEVICES row per module, and loads or saves it as a child
 * of the main settings. Loading builds a fresh Modules object and swaps it in at the end. Saving
 * deletes all rows, reinserts each module and stamps the "SettingsDevices" store time, which the
 * parent reads to detect changes. The selected module and its slot are kept in the SLOTSEL column
 * of the selected module's row.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDevicesDb implements SettingsDevices, SettingsChildDb {
	private static final Logger logger = LoggerFactory.getLogger(SettingsDevicesDb.class);
	private final DbConnectionFactory factory;
	private Modules modules;

	/**
	 * Wraps an in-memory list without touching the database, whereas the connection constructor
	 * loads the rows at once.
	 */
	public SettingsDevicesDb(DbConnectionFactory factory, Modules modules) {
		this.factory = factory;
		this.modules = modules;
	}

	public SettingsDevicesDb(DbConnectionFactory factory, Connection conn) throws SQLException {
		this.factory = factory;
		reloadSettings(conn);
	}

	@Override
	public void reloadSettings() {
		try {
			final Connection conn = factory.getConnection();
			try {
				conn.setReadOnly(true);
				reloadSettings(conn);
			} finally {
				conn.close();
			}
		} catch (final SQLException e) {
			logger.error("Error loading device settings", e);
		}
	}

	@Override
	public void reloadSettings(Connection conn) throws SQLException {
		// The new list replaces the field only after every row is read, so a failure partway
		// leaves the old list in place.
		final Modules modules = of.createModules();
		final Statement st = conn.createStatement();
		try {
			final ResultSet rs = st
					.executeQuery("SELECT NAME, DEV_TYPE, DATA, DEV_OPTION, DISABLED, SLOTSEL FROM JDS_DEVICES");
			try {
				while (rs.next()) {
					final Module module = of.createModule();
					module.setName(rs.getString("NAME"));
					module.setType(rs.getString("DEV_TYPE"));
					module.setValue(rs.getString("DATA"));
					module.setOption(rs.getString("DEV_OPTION"));
					// DISABLED "Y", in any letter case, marks the module disabled; any other
					// value, including null, leaves it enabled.
					module.setDisabled("Y".equalsIgnoreCase(rs.getString("DISABLED")));
					final String slotSel = rs.getString("SLOTSEL");
					// A row with a SLOTSEL value makes its module the selection; if several rows
					// carry one, the last row read wins.
					if (slotSel != null) {
						modules.setModulesel(module.getName());
						modules.setSlotsel(slotSel);
					}
					modules.getModule().add(module);
				}
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
		this.modules = modules;
	}

	@Override
	public Modules getModules() {
		return modules;
	}

	@Override
	public void saveSettings() {
		try {
			final TransactedConnection conn = new TransactedConnection(factory.getConnection());
			try {
				saveModules(conn, modules);
				conn.setCommit(true);
			} finally {
				conn.finalizeSession();
			}
		} catch (final Exception e) {
			logger.error("Error saving device settings", e);
		}
	}

	/**
	 * Static, so DbUtils can seed devices inside its own transaction; this method never commits,
	 * the caller does.
	 */
	public static void saveModules(Connection conn, Modules modules) throws SQLException {
		final Statement delete = conn.createStatement();
		final PreparedStatement insert = conn.prepareStatement(
				"INSERT INTO JDS_DEVICES (NAME, DEV_TYPE, DATA, DEV_OPTION, DISABLED, SLOTSEL) VALUES (?,?,?,?,?,?)");
		try {
			delete.execute("DELETE FROM JDS_DEVICES");
			for (final Module module : modules.getModule()) {
				insert.setString(1, module.getName());
				insert.setString(2, module.getType());
				insert.setString(3, module.getValue());
				insert.setString(4, module.getOption());
				// A null disabled flag is saved as "N".
				insert.setString(5, ((module.isDisabled() != null) && module.isDisabled()) ? "Y" : "N");

				// Only the row named like the selected module gets the slot. Modules A and B with
				// modulesel "B" and slotsel "2" store null for A and "2" for B, and reloadSettings
				// reads that back as the same selection.
				if ((module.getName() != null) && module.getName().equals(modules.getModulesel()))
					insert.setString(6, modules.getSlotsel());
				else
					insert.setString(6, null);
				insert.executeUpdate();
			}
			DbUtils.setMetadata(conn, "SettingsDevices", new Timestamp(System.currentTimeMillis()));
		} finally {
			insert.close();
			delete.close();
		}
	}

	/**
	 * Returns true as soon as one row exists, without counting.
	 */
	public static boolean checkModulesExist(Connection conn) throws SQLException {
		final Statement st = conn.createStatement();
		try {
			final ResultSet rs = st.executeQuery("SELECT NAME FROM JDS_DEVICES");
			try {
				if (rs.next())
					return true;
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
		return false;
	}

	@Override
	public String getPath() {
		// Matches the store name stamped by saveModules, so the parent's last-change query
		// includes device saves.
		return "SettingsDevices";
	}
}
