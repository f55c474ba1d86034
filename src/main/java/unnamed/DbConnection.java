package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Sesja bazy danych. Metody abstrakcyjne to te, które nadpisuje {@link GuardedConnection};
 * pozostałe nazwy są domyślne.
 */
public interface DbConnection {

    PreparedStatement prepareStatement(String sql) throws SQLException;

    Statement createStatement() throws SQLException;

    /** Wycofuje otwartą transakcję i zamyka sesję. */
    void close();

    void commit();

    void rollback();

    void beginTransaction();

    void endTransaction();

    void clearWarnings();

    boolean isConnected();

    String getUrl();

    DbType getDatabaseType();

    String getUserName();

    String getServerName();

    /** Przygotowuje INSERT zwracający klucz wygenerowany przez bazę. */
    default PreparedStatement prepareInsert(String sql) throws SQLException {
        // The default does not ask for generated keys. DbUtil.execute reads getGeneratedKeys after
        // every INSERT, so a session whose driver needs the request must override this.
        return prepareStatement(sql);
    }

    default void release() { close(); }
    default void disconnect() { close(); }

    /** Czy trwa transakcja (sesje, które tego nie śledzą: false). */
    default boolean isInTransaction() { return false; }
    default boolean isTransactionActive() { return isInTransaction(); }
    default boolean isActive() { return isInTransaction(); }
    default void begin() { beginTransaction(); }
    default void beginExclusiveTransaction() { beginTransaction(); }
    default void beginWriteTransaction() { beginTransaction(); }
    default boolean inTransaction() { return isInTransaction(); }
    default void rollbackExclusive() { rollback(); }
    default void startTransaction() { beginTransaction(); }
    default void commitSql() { commit(); }
    default void rollbackSql() { rollback(); }
    default boolean isTransactionOpen() { return isInTransaction(); }
    default void rollbackToSavepoint() { rollback(); }
    /** Wycofuje transakcję; sesja zostaje otwarta. */
    default void discard() { rollback(); }
    /** Polecenia idą do bazy od razu: nie ma nic do wysłania. */
    default void flush() { }

    default DbType getDbType() {
        return getDatabaseType();
    }

    default DbType getType() { return getDatabaseType(); }

    /** Zapytanie o ostatni klucz nadany przez bazę. */
    default String getIdentityQuery() {
        // LAST_INSERT_ID, lastval and @@identity are per session. Run the query on the same
        // connection, after the insert and before any other insert.
        switch (getDatabaseType()) {
        case MYSQL:
            return "select last_insert_id()";
        case POSTGRESQL:
            return "select lastval()";
        default:
            return "select @@identity";
        }
    }
    default String getLastIdQuery() { return getIdentityQuery(); }
    default String getIdentitySql() { return getIdentityQuery(); }
    default String getStatementTag() { return getIdentityQuery(); }

    default void commitChecked() { commit(); }

    /** Nazwa bazy z adresu JDBC. */
    default String getDatabaseName() { return getUrl().replaceFirst("^.*/", "").replaceFirst("[?;].*$", ""); }
}
