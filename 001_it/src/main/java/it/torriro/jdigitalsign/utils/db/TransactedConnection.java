/*
 * Wraps a connection for one explicit transaction. The constructor switches it to manual commit
 * and read-write, callers mark success with setCommit(true), and finalizeSession commits or rolls
 * back and then closes it.
 */
package it.torriro.jdigitalsign.utils.db;

import java.sql.Connection;
import java.sql.SQLException;

public class TransactedConnection extends ConnectionWrapper {

    /**
     * Defaults to false, so a session ended without setCommit(true) is rolled back.
     */
    private boolean commit;

    public TransactedConnection(final Connection wrapped) throws SQLException {
        super(wrapped);
        try {
            wrapped.setAutoCommit(false);
            wrapped.setReadOnly(false);
        } catch (SQLException e) {
            wrapped.close();
            throw e;
        } catch (RuntimeException e) {
            wrapped.close();
            throw e;
        }
    }


    public void setCommit(final boolean commit) {
        this.commit = commit;
    }


    public void finalizeSession() throws SQLException {
        try {
            if (commit)
                wrapped.commit();
            else
                wrapped.rollback();
        } finally {
            try {
                wrapped.close();
            } catch (Exception e) {}
        }
    }

}
