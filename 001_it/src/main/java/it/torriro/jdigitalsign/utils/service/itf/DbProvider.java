/*
 * Supplies JDBC connections and creates or drops a schema, and every operation can throw
 * SQLException.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import java.sql.Connection;
import java.sql.SQLException;

public interface DbProvider {
	Connection getConnection() throws SQLException;

	void createSchema() throws SQLException;

	void dropSchema(boolean ignoreErrors) throws SQLException;
}
