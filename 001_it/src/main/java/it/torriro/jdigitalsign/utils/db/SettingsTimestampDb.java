/*
 * Keeps the timestamp server accounts in memory and mirrors them to the JDS_TSA_ACCOUNTS table.
 * reloadSettings(Connection) reads every row into a new Servers collection and stores it in the
 * servers field only after the query completes. getServers returns that field, and saveSettings
 * replaces all table rows with it inside one TransactedConnection. The entry points without a
 * connection argument open one from the factory and log SQL errors instead of throwing them.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.schema.timestamp.Servers;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsTimestampDb implements SettingsTimestamp, SettingsChildDb {

    private static final Logger    logger = LoggerFactory.getLogger(SettingsDevicesDb.class);

    private final DbConnectionFactory factory;
    /**
     * Replaced on each reload; stays null if the load in the connection-only constructor fails,
     * since that error is only logged.
     */
    private       Servers          servers;


    public SettingsTimestampDb(final DbConnectionFactory factory, final Servers servers) {
        this.factory = factory;
        this.servers = servers;
    }

    public SettingsTimestampDb(final DbConnectionFactory factory, final Connection conn) throws SQLException {
        this.factory = factory;

        reloadSettings();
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
        } catch (SQLException e) {
            logger.error("Error loading timestamp settings", e);
        }
    }

    @Override
    public void reloadSettings(final Connection conn) throws SQLException {
        // Assigned to the field only at the end, so an SQLException partway through keeps the
        // previous list.
        final Servers servers = of.createServers();

        final Statement st = conn.createStatement();
        try {
            final ResultSet rs = st.executeQuery("SELECT NAME, PROTO, DATA, PORT, POLICY_OID, HASH, ASKPSW, AUTHORITY, USER_NAME, PSW FROM JDS_TSA_ACCOUNTS");
            try {
                while (rs.next()) {
                    final Server server = of.createServer();

                    server.setName(rs.getString("NAME"));
                    server.setProto(rs.getString("PROTO"));
                    server.setValue(rs.getString("DATA"));
                    // getInt returns 0 for SQL NULL, so the wasNull check separates a missing port
                    // from a real 0.
                    server.setPort(rs.getInt("PORT"));
                    if (rs.wasNull())
                        server.setPort(null);
                    server.setPolicyOID(rs.getString("POLICY_OID"));
                    // policyAdd is derived: a NULL or empty POLICY_OID gives false, any other
                    // value gives true.
                    server.setPolicyAdd(server.getPolicyOID() != null && !"".equals(server.getPolicyOID()));
                    server.setHash(rs.getString("HASH"));
                    // Only Y in either case is true; NULL or any other text is false.
                    server.setAskPsw("Y".equalsIgnoreCase(rs.getString("ASKPSW")));
                    server.setAuthority("Y".equalsIgnoreCase(rs.getString("AUTHORITY")));
                    server.setUser(rs.getString("USER_NAME"));
                    server.setPsw(rs.getString("PSW"));

                    servers.getServer().add(server);
                }
            } finally {
                rs.close();
            }
        } finally {
            st.close();
        }

        this.servers = servers;
    }


    @Override
    public Servers getServers() {
        return servers;
    }


    @Override
    public void saveSettings() {
        try {
            final TransactedConnection conn = new TransactedConnection(factory.getConnection());
            try {
                final Statement delete = conn.createStatement();
                final PreparedStatement insert = conn.prepareStatement("INSERT INTO JDS_TSA_ACCOUNTS (NAME, PROTO, DATA, PORT, POLICY_OID, HASH, ASKPSW, AUTHORITY, USER_NAME, PSW) VALUES (?,?,?,?,?,?,?,?,?,?)");
                try {
                    // Full replace: all rows are deleted and the list is reinserted, so entries
                    // removed in memory vanish from the table once committed.
                    delete.execute("DELETE FROM JDS_TSA_ACCOUNTS");

                    for (Server server : servers.getServer()) {
                        insert.setString(1, server.getName());
                        insert.setString(2, server.getProto());
                        insert.setString(3, server.getValue());
                        // A null port becomes SQL NULL, which reloadSettings maps back to null.
                        if (server.getPort() == null)
                            insert.setNull(4, Types.INTEGER);
                        else
                            insert.setInt(4, server.getPort());
                        // The OID is written only when policyAdd is true; otherwise NULL is
                        // written, e.g. policyAdd false with an OID set reloads with no OID and
                        // policyAdd false.
                        insert.setString(5, server.isPolicyAdd() != null && server.isPolicyAdd() ? server.getPolicyOID() : null);
                        insert.setString(6, server.getHash());
                        insert.setString(7, server.isAskPsw() != null && server.isAskPsw() ? "Y" : "N");
                        insert.setString(8, server.isAuthority() != null && server.isAuthority() ? "Y" : "N");
                        insert.setString(9, server.getUser());
                        insert.setString(10, server.getPsw());

                        insert.executeUpdate();
                    }
                } finally {
                    insert.close();
                    delete.close();
                }

                // Runs on the same connection before the commit flag is set, so if it throws, the
                // row changes are rolled back too.
                DbUtils.setMetadata(conn, SettingsTimestamp.class.getSimpleName(), new Timestamp(System.currentTimeMillis()));

                conn.setCommit(true);
            } finally {
                conn.finalizeSession();
            }
        } catch (Exception e) {
            // Failures, including those while opening the transacted connection, are logged, not
            // rethrown.
            logger.error("Error saving timestamp settings", e);
        }
    }

    @Override
    public String getPath() {
        return SettingsTimestamp.class.getSimpleName();
    }

}
