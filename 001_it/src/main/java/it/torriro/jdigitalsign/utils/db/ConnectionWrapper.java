package it.torriro.jdigitalsign.utils.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A {@link Connection} that delegates every call to a wrapped connection;
 * subclasses override what they need.
 */
public abstract class ConnectionWrapper implements Connection {

	protected final Connection wrapped;

	public ConnectionWrapper(final Connection wrapped) {
		this.wrapped = wrapped;
	}

@Override
	public void abort(Executor executor) throws SQLException {
		wrapped.abort(executor);
	}

	@Override
	public void clearWarnings() throws SQLException {
		wrapped.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		wrapped.close();
	}

	@Override
	public void commit() throws SQLException {
		wrapped.commit();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return wrapped.createArrayOf(typeName, elements);
	}

	@Override
	public Blob createBlob() throws SQLException {
		return wrapped.createBlob();
	}

	@Override
	public Clob createClob() throws SQLException {
		return wrapped.createClob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return wrapped.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return wrapped.createSQLXML();
	}

	@Override
	public Statement createStatement() throws SQLException {
		return wrapped.createStatement();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return wrapped.createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return wrapped.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return wrapped.createStruct(typeName, attributes);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return wrapped.getAutoCommit();
	}

	@Override
	public String getCatalog() throws SQLException {
		return wrapped.getCatalog();
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return wrapped.getClientInfo();
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return wrapped.getClientInfo(name);
	}

	@Override
	public int getHoldability() throws SQLException {
		return wrapped.getHoldability();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return wrapped.getMetaData();
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return wrapped.getNetworkTimeout();
	}

	@Override
	public String getSchema() throws SQLException {
		return wrapped.getSchema();
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return wrapped.getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return wrapped.getTypeMap();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return wrapped.getWarnings();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return wrapped.isClosed();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return wrapped.isReadOnly();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return wrapped.isValid(timeout);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return wrapped.isWrapperFor(iface);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return wrapped.nativeSQL(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return wrapped.prepareCall(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return wrapped.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return wrapped.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return wrapped.prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return wrapped.prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return wrapped.prepareStatement(sql, columnNames);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return wrapped.prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		wrapped.releaseSavepoint(savepoint);
	}

	@Override
	public void rollback() throws SQLException {
		wrapped.rollback();
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		wrapped.rollback(savepoint);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		wrapped.setAutoCommit(autoCommit);
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		wrapped.setCatalog(catalog);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		wrapped.setClientInfo(properties);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		wrapped.setClientInfo(name, value);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		wrapped.setHoldability(holdability);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		wrapped.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		wrapped.setReadOnly(readOnly);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return wrapped.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return wrapped.setSavepoint(name);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		wrapped.setSchema(schema);
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		wrapped.setTransactionIsolation(level);
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		wrapped.setTypeMap(map);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return wrapped.unwrap(iface);
	}
}
