/*
 * Keeps a fixed number of JDBC connections, opened with decrypted credentials from the database
 * configuration, and lends them to one borrower at a time. getConnection moves a connection from
 * the free list to the used list, and releaseConnection moves it back. commitConnection and
 * rollbackConnection close a statement and result set, end the transaction and then release. Every
 * borrowed connection must come back through one of these release paths, or later borrowers block
 * once free is empty.
 */
package art.servers.gost.access.types;

import art.library.utils.licence.Licence;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;
import art.servers.gost.access.configuration.ConfigurationDetail_Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-size pool of JDBC connections. mutexList guards the free and used lists. mutexConnection
 * stays held while free is empty and connections are lent out, so getConnection callers wait on
 * it until a connection is released.
 */
public class DatabasePoolConnection {
    private String name = null;
    private ConfigurationDetail_Database configuration = null;
    /**
     * Set only after all configured connections have opened. It stays false after a failure, so
     * the next getConnection retries the whole pool.
     */
    private boolean initialised = false;
    private List<Connection> free = new ArrayList<>();
    private List<Connection> used = new ArrayList<>();
    private Mutex mutexList = new Mutex();
    private Mutex mutexConnection = new Mutex();

    public DatabasePoolConnection(String name, ConfigurationDetail_Database configuration) {
        this.name = name;
        this.configuration = configuration;
        initialise();
    }

    /**
     * Borrowers pass mutexConnection one at a time. It is released again if connections remain,
     * or if none is lent out (the pool could not be opened); otherwise the next borrower blocks
     * until releaseConnection returns one.
     */
    public Connection getConnection(boolean autocommit) throws Exception {
        mutexConnection.lockWrite();
        mutexList.lockWrite();
        // Retries opening the pool if an earlier attempt failed. If it fails again, free is empty
        // and free.get(0) throws, but the finally block still releases mutexConnection because
        // nothing is lent out.
        initialise();
        try {
            Connection connection = free.get(0);
            // A pooled connection found closed is replaced by a freshly opened one rather than
            // handed out. When that fails, the closed one stays in the pool for the next borrow.
            if (connection.isClosed()) {
                connection = openConnection();
            }
            // The connection handed out, possibly the replacement, goes into used while slot 0 is
            // dropped from free.
            free.remove(0);
            used.add(connection);
            // Autocommit is set on every borrow, so the previous borrower's setting does not carry
            // over.
            connection.setAutoCommit(autocommit);
            return connection;
        } finally {
            // With a pool of 2, the first borrow leaves one connection free and releases the
            // mutex. The second leaves free empty with two used, so the mutex stays held and a
            // third caller blocks.
            if ((free.size() > 0) || (used.size() == 0)) mutexConnection.releaseWrite();
            mutexList.releaseWrite();
        }
    }

    /**
     * Any failure, including a null connection, returns false instead of throwing. The statement
     * is closed either way.
     */
    public boolean executeUpdate(Connection connection, String query) {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.executeUpdate();
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            close(preparedStatement);
        }
    }

    /**
     * These are PostgreSQL per-table storage parameters: with scale factors of 0.0 and thresholds
     * of 1000, autovacuum and autoanalyze run after about 1000 changed rows whatever the table
     * size. Each statement runs on its own, and a failing one is ignored.
     */
    public void vacuum(String tablename, Connection connection) throws Exception {
        executeUpdate(connection, "ALTER TABLE " + tablename + " SET (autovacuum_enabled = true, toast.autovacuum_enabled = true)");
        executeUpdate(connection, "ALTER TABLE " + tablename + " SET (autovacuum_vacuum_scale_factor = 0.0)");
        executeUpdate(connection, "ALTER TABLE " + tablename + " SET (autovacuum_vacuum_threshold = 1000)");
        executeUpdate(connection, "ALTER TABLE " + tablename + " SET (autovacuum_analyze_scale_factor = 0.0)");
        executeUpdate(connection, "ALTER TABLE " + tablename + " SET (autovacuum_analyze_threshold = 1000)");
    }

    public void commit(Connection connection) throws Exception {
        connection.commit();
    }

    /**
     * Unlike commit, failures here are swallowed, so this can be called on error paths.
     */
    public void rollback(Connection connection) throws Exception {
        try {
            connection.rollback();
        } catch (Exception exception) {
        }
    }

    /**
     * Any exception from close, including one from a null argument, is discarded.
     */
    public void close(PreparedStatement ps) {
        try {
            ps.close();
        } catch (Exception exception) {
        }
    }

    public void close(ResultSet rs) {
        try {
            rs.close();
        } catch (Exception exception) {
        }
    }

    /**
     * The result set is closed before the statement that produced it.
     */
    public void close(PreparedStatement ps, ResultSet rs) {
        close(rs);
        close(ps);
    }

    public void releaseConnection(Connection connection, PreparedStatement ps) {
        close(ps);
        releaseConnection(connection);
    }

    public void releaseConnection(Connection connection, PreparedStatement ps, ResultSet rs) {
        close(rs);
        close(ps);
        releaseConnection(connection);
    }

    /**
     * The connection returns to the pool even when commit throws, and the exception still reaches
     * the caller.
     */
    public void commitConnection(Connection connection, PreparedStatement ps, ResultSet rs) throws Exception {
        close(rs);
        close(ps);
        try {
            connection.commit();
        } finally {
            releaseConnection(connection);
        }
    }

    public void rollbackConnection(Connection connection, PreparedStatement ps, ResultSet rs) throws Exception {
        close(rs);
        close(ps);
        try {
            connection.rollback();
        } finally {
            releaseConnection(connection);
        }
    }

    /**
     * A null connection is ignored, so this can be called unconditionally from finally blocks.
     */
    public void releaseConnection(Connection connection) {
        if (connection == null) return;
        mutexList.lockWrite();
        try {
            used.remove(connection);
            free.add(connection);
        } finally {
            // Only the change from zero to one free connection releases mutexConnection. This
            // matches the single hold that getConnection keeps when it lends the last free
            // connection.
            if (free.size() == 1) mutexConnection.releaseWrite();
            mutexList.releaseWrite();
        }
    }

    /**
     * Closes every connection, lent out or not, and empties both lists. Connections still held by
     * borrowers are closed as well.
     */
    public void close() {
        mutexList.lockWrite();
        try {
            for (int i = 0; i < free.size(); i++) {
                try {
                    free.get(i).close();
                } catch (Exception ex) {
                }
            }
            for (int i = 0; i < used.size(); i++) {
                try {
                    used.get(i).close();
                } catch (Exception ex) {
                }
            }
            free.clear();
            used.clear();
        } finally {
            mutexList.releaseWrite();
        }
    }

    /**
     * If any connection fails to open, the ones opened so far are closed and discarded, so the
     * pool is never left partly filled.
     */
    private void initialise() {
        try {
            if (!initialised) {
                for (int i = 0; i < configuration.pool; i++) free.add(openConnection());
            }
            initialised = true;
        } catch (Exception exception) {
            Shared.traceError(name, Shared.getMessage("Database pool initialization"), exception);
            for (int i = 0; i < free.size(); i++) {
                try {
                    free.get(i).close();
                } catch (Exception ex) {
                }
            }
            free.clear();
        }
    }

    /**
     * Same as the no-argument form, except that the configuration and the autocommit mode come
     * from the parameters.
     */
    private Connection openConnection(ConfigurationDetail_Database configuration, boolean autocommit) throws Exception {
        String user = Licence.decrypt(configuration.user);
        String password = Licence.decrypt(configuration.password);
        Connection connection = DriverManager.getConnection(configuration.connectionString, user, password);
        connection.setAutoCommit(autocommit);
        return connection;
    }

    /**
     * The user and password are stored encrypted in the configuration and decrypted with
     * Licence.decrypt on each open. New connections start in autocommit mode.
     */
    private Connection openConnection() throws Exception {
        String user = Licence.decrypt(configuration.user);
        String password = Licence.decrypt(configuration.password);
        Connection connection = DriverManager.getConnection(configuration.connectionString, user, password);
        connection.setAutoCommit(true);
        return connection;
    }

}
