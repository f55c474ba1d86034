/*
 * Adapts one java.sql.Connection to the DbConnection interface and keeps the URL and user name it
 * was opened with. Statement methods pass straight through to JDBC. beginTransaction and
 * endTransaction switch auto-commit off and on, and commit and rollback act on that same
 * connection. SQLExceptions are rethrown as DbConnectionException, except in isConnected and
 * isInTransaction, which answer false instead.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Sesja na jednym połączeniu JDBC.
 */
class JdbcConnection implements DbConnection {

    private final Connection connection;
    private final String url;
    private final String user;

    JdbcConnection(Connection connection, String url, String user) {
        this.connection = connection;
        this.url = url;
        this.user = user;
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareInsert(String sql) throws SQLException {
        return connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    @Override
    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    @Override
    public void close() {
        try {
            // Work pending in manual-commit mode is rolled back before closing, so changes that
            // were never committed are discarded.
            if (!connection.isClosed() && !connection.getAutoCommit())
                connection.rollback();
            connection.close();
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void beginTransaction() {
        try {
            // Turning auto-commit off starts the transaction. Under the JDBC contract, switching
            // it back on in endTransaction commits whatever is still open.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void endTransaction() {
        try {
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void clearWarnings() {
        try {
            connection.clearWarnings();
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isConnected() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public boolean isInTransaction() {
        try {
            // In manual-commit mode the connection counts as being in a transaction.
            return !connection.getAutoCommit();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public DbType getDatabaseType() {
        return DbType.fromUrl(url);
    }

    @Override
    public String getUserName() {
        return user;
    }

    @Override
    public String getServerName() {
        return url.replaceFirst("^jdbc:[a-z]+://", "").replaceFirst("[:/;].*$", "");
    }
}
