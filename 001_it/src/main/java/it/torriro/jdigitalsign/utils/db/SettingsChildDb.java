/*
 * Lets child settings reload from a caller's connection, so the parent's full reload shares one
 * connection.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.utils.service.itf.SettingsChild;

import java.sql.Connection;
import java.sql.SQLException;

public interface SettingsChildDb extends SettingsChild {
	void reloadSettings(Connection conn) throws SQLException;
}
