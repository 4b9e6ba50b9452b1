/*
 * Keeps the main options as name and value entries loaded from JDS_OPTIONS, and owns child stores
 * for timestamps and devices that load from the same connection. Saving replaces every row in one
 * transaction and stamps the time of the "Settings" store. readLastChangeTime takes the newest
 * stamp across this store and every child that has a path, so callers can tell when anything
 * changed. The constructor uses the factory it is given; later calls look the factory up as a
 * service each time.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.SettingsBase;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsChild;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDb extends SettingsBase {
	private static final Logger logger = LoggerFactory.getLogger(SettingsDb.class);
	/**
	 * Store name written to JDS_STORES_PROPERTIES on save and matched when reading the last change
	 * time.
	 */
	public static String NAME = "Settings";

	public SettingsDb(DbConnectionFactory factory) throws SQLException {
		defaults = loadDefaults();
		// Every topic gets an empty insertion-ordered listener set before any change can be fired.
		for (final SettingsListener.Topic topic : SettingsListener.Topic.values())
			listeners.put(topic, new LinkedHashSet<>());
		final Connection conn = factory.getConnection();
		try {
			conn.setReadOnly(true);
			// The first load neither reloads children, which are built right after on the same
			// connection, nor notifies listeners.
			reloadSettings(conn, false, false);

			childSettings.put("SettingsTimestamp", new SettingsTimestampDb(factory, conn));
			childSettings.put("SettingsDevices", new SettingsDevicesDb(factory, conn));
		} finally {
			conn.close();
		}
	}

	@Override
	public void reloadSettings() {
		// Errors are logged rather than thrown, so a failed reload leaves the current values in
		// place.
		final DbConnectionFactory factory = (DbConnectionFactory) sf.getService(ServiceName.DbConnectionFactory);
		try {
			final Connection conn = factory.getConnection();
			try {
				conn.setReadOnly(true);
				reloadSettings(conn, true, true);
			} finally {
				conn.close();
			}
		} catch (final SQLException e) {
			logger.error("Error loading settings: ", e);
		}
	}

	/**
	 * Rows with null DATA are skipped. Entries are only put, never removed, so keys missing from
	 * the table keep their current values. Each child is cast to SettingsChildDb, so every
	 * registered child must implement it.
	 */
	private void reloadSettings(Connection conn, boolean reloadChildren, boolean notify) throws SQLException {
		final Statement st = conn.createStatement();
		try {
			final ResultSet rs = st.executeQuery("SELECT NAME, DATA FROM JDS_OPTIONS");
			try {
				while (rs.next()) {
					final String value = rs.getString("DATA");
					if (value != null) {
						put(rs.getString("NAME"), value);
					}
				}
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
		if (reloadChildren)
			for (final SettingsChild child : childSettings.values()) {
				((SettingsChildDb) child).reloadSettings(conn);
			}
		if (notify)
			fireSettingChanged(null);
	}

	@Override
	public void saveSettings() {
		final DbConnectionFactory factory = (DbConnectionFactory) sf.getService(ServiceName.DbConnectionFactory);
		try {
			final TransactedConnection conn = new TransactedConnection(factory.getConnection());
			try {
				// Delete-all and reinsert run in one transaction; setCommit(true) is reached only
				// after every insert and the timestamp write succeed.
				final Statement delete = conn.createStatement();
				final PreparedStatement insert = conn
						.prepareStatement("INSERT INTO JDS_OPTIONS (DATA, NAME) VALUES (?, ?)");
				try {
					delete.execute("DELETE FROM JDS_OPTIONS");
					for (final Map.Entry<Object, Object> entry : entrySet()) {
						insert.setObject(1, entry.getValue());
						insert.setObject(2, entry.getKey());
						insert.executeUpdate();
					}
				} finally {
					insert.close();
					delete.close();
				}
				// The stamp written here is what readLastChangeTime reads back for the "Settings"
				// store.
				DbUtils.setMetadata(conn, NAME, new Timestamp(System.currentTimeMillis()));
				conn.setCommit(true);
			} finally {
				conn.finalizeSession();
			}
		} catch (final Exception e) {
			logger.error("Error saving settings: ", e);
		}
	}

	@Override
	public String getSettingsDir() {
		// Settings live in the database, so there is no directory to report.
		return null;
	}

	@Override
	public Date readLastChangeTime() {
		final DbConnectionFactory factory = (DbConnectionFactory) sf.getService(ServiceName.DbConnectionFactory);
		try {
			final Connection conn = factory.getConnection();
			try {
				// With a child whose path is "SettingsDevices", the query ends in WHERE (STORE =
				// ?) OR (STORE = ?), bound to "Settings" and "SettingsDevices". MAX picks the
				// newest stamp and gives null when no row matches; errors are logged and also
				// yield null.
				final QueryBuilder qb = new QueryBuilder();
				qb.add("STORE", NAME);
				for (final SettingsChild child : childSettings.values()) {
					if (child.getPath() != null)
						qb.add("STORE", child.getPath());
				}
				final PreparedStatement ps = conn.prepareStatement("SELECT MAX(UPDATE_DATE) AS UPDATE_DATE "
						+ "FROM JDS_STORES_PROPERTIES" + qb.buildWhere("OR"));
				try {
					qb.apply(ps);
					final ResultSet rs = ps.executeQuery();
					try {
						if (rs.next())
							return rs.getTimestamp("UPDATE_DATE");
					} finally {
						rs.close();
					}
				} finally {
					ps.close();
				}
				conn.setReadOnly(true);
			} finally {
				conn.close();
			}
		} catch (final Exception e) {
			logger.error("Error getting last change time: ", e);
		}
		return null;
	}
}
