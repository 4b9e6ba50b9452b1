/*
 * Creates or upgrades a database schema by running SQL script resources, and drops it with a drop
 * script. A version table holds one row per product name. createSchema reads that row, runs the
 * create script when no version is found, or runs one upgrade script for each missing step, then
 * records the target version. Subclasses supply the product name, target version, table name,
 * script streams and, through DbProvider, the connections.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.itf.DbProvider;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DbProviderBase implements DbProvider {
	protected abstract String getProductName();

	protected abstract int getSchemaVersion();

	protected abstract String getVersionTableName();

	protected abstract InputStream getSqlStream(String url);

	@Override
	public void createSchema() throws SQLException {
		// Connection and statement are closed in finally blocks, in reverse order of opening,
		// whether or not a script fails.
		final Connection connection = getConnection();
		try {
			final Statement st = connection.createStatement();
			try {
				int version = 0;

				// A failed query, such as when the version table does not exist yet, is swallowed
				// so version stays 0 and the create path runs.
				try {
					final ResultSet rs = st.executeQuery("SELECT VERSION FROM " + getVersionTableName()
							+ " WHERE NAME = '" + getProductName() + "'");
					try {
						if (rs.next())
							version = rs.getInt("VERSION");
					} finally {
						rs.close();
					}
				} catch (final SQLException ignored) {
				}

				// Version 0 means no row or no readable table; the INSERT right after create.sql
				// needs the version table to exist once that script has run.
				if (version == 0) {
					executeSql("create.sql", st, false);
					st.executeUpdate("INSERT INTO " + getVersionTableName() + " (NAME, VERSION) VALUES ('"
							+ getProductName() + "', " + getSchemaVersion() + ")");
				} else if (version < getSchemaVersion()) {
					// Each upgrade script moves one step. With stored version 1 and target 2 only
					// upgrade1.sql runs, then the row is set to 2. A stored version at or above
					// the target leaves the schema untouched.
					for (int i = version; i < getSchemaVersion(); i++) {
						final String upgrade = "upgrade" + Integer.toString(i) + ".sql";
						executeSql(upgrade, st, false);
					}
					st.executeUpdate("UPDATE " + getVersionTableName() + " SET VERSION = " + getSchemaVersion()
							+ " WHERE NAME = '" + getProductName() + "'");
				}
			} finally {
				st.close();
			}
		} finally {
			connection.close();
		}
	}

	/**
	 * Reads the whole script as UTF-8, splits it on semicolons with their surrounding whitespace,
	 * and runs each non-empty piece as an update; "A; B;" gives "A" and "B". Without ignoreErrors
	 * the first failing statement stops the run and is rethrown with its SQL text, while earlier
	 * statements stay executed. If reading the stream fails, the text stays empty and nothing
	 * runs.
	 */
	private void executeSql(String url, Statement st, boolean ignoreErrors) throws SQLException {
		final InputStream sqlStream = getSqlStream(url);
		String sqls = "";
		try {
			try {
				sqls = new String(StreamUtils.readStream(sqlStream, -1), "UTF-8");
			} finally {
				try {
					sqlStream.close();
				} catch (final IOException ignored) {
				}
			}
		} catch (final IOException ignored) {
		}
		final String[] sqlArray = sqls.split("\\s*;\\s*");
		for (final String sql : sqlArray) {
			if (!"".equals(sql))
				try {
					st.executeUpdate(sql);
				} catch (final SQLException e) {
					if (!ignoreErrors)
						throw new SQLException("Error executing SQL: " + sql, e);
				}
		}
	}

	@Override
	public void dropSchema(boolean ignoreErrors) throws SQLException {
		final Connection connection = getConnection();
		try {
			final Statement st = connection.createStatement();
			try {
				executeSql("drop.sql", st, ignoreErrors);
			} finally {
				st.close();
			}
		} finally {
			connection.close();
		}
	}
}
