/*
 * Gives the base class's schema logic the JDS product name, schema version 2 and the JDS_VERSION
 * table, loads scripts as class resources, and hands out connections from a wrapped DataSource.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DbProviderDatasource extends DbProviderBase implements DbConnectionFactory {
	private static final String PRODUCT_NAME = "JDS";
	private static final int CURRENT_SCHEMA_VERSION = 2;
	private static final String VERSION_TABLE = "JDS_VERSION";
	private final DataSource dataSource;

	public DbProviderDatasource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	protected String getProductName() {
		return PRODUCT_NAME;
	}

	@Override
	protected int getSchemaVersion() {
		return CURRENT_SCHEMA_VERSION;
	}

	@Override
	protected String getVersionTableName() {
		return VERSION_TABLE;
	}

	@Override
	protected InputStream getSqlStream(String url) {
		// Relative names such as "create.sql" resolve against this class's package on the
		// classpath; a missing resource yields null.
		return getClass().getResourceAsStream(url);
	}

	@Override
	public Connection getConnection() throws SQLException {
		final Connection connection = dataSource.getConnection();
		connection.setAutoCommit(true);
		connection.setReadOnly(false);
		return connection;
	}

	/**
	 * Needs no other services, so the factory is ignored.
	 */
	@Override
	public void setServiceFactory(ServiceFactory sf) {
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
