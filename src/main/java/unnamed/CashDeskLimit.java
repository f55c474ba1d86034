/*
 * Reads rows of the Subskrypcje table into BaseEntity values and looks them up by SubId or by
 * DbId. detectSupport has to run first: until it finds the table, findByDbId returns null for
 * every account. The DbId lookup takes the newest subscription and wraps it, together with its
 * state and the account's DatabaseConfig, in a SubscriptionRecord. Every public lookup takes a
 * flag that lets the caller hand over closing of the connection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subskrypcja konta CMarket (tabela Subskrypcje): stan, limit kas, stan usługi, data upgrade.
 */
public class CashDeskLimit extends BaseEntity {

    /**
     * A process-wide flag shared by every caller. It stays false until a detectSupport call finds
     * the table.
     */
    private static boolean tableExists = false;

    public static void detectSupport(DbConnection dbConnection, boolean closeDbConnection) {
        try {
            tableExists = DbUtil.tableExists("Subskrypcje", dbConnection, false);
        } finally {
            // The finally block closes a handed-over connection even when the table check throws.
            if (closeDbConnection) {
                dbConnection.close();
            }
        }
    }

    public CashDeskLimit(DataRecord dr) {
        values = new HashMap<>();
        readInt("SubId", dr);
        readInt("DbId", dr);
        readInt("Stan", dr);
        readInt("IloscKas", dr);
        readInt("StanUslugi", dr);
        readDate("DataUpgrade", dr, true);
        // Called only after every column has been read, so the snapshot covers all of them.
        initOriginalValues();
    }

    public Integer getId() {
        return getInteger("SubId");
    }

    /** Dopuszczalna liczba kas konta. */
    public Integer getLimit() {
        return getInteger("IloscKas");
    }

    public int getCashRegisterLimit() {
        // Unboxes IloscKas, so a null limit column throws NullPointerException.
        return getLimit().intValue();
    }

    /** Stan usługi: 1 - włączona, 2 - postojowa, inne - wyłączona. */
    public Integer getServiceState() {
        return getInteger("StanUslugi");
    }

    public DateTimeValue getUpgradeDate() {
        return getDate("DataUpgrade");
    }

    /** Data upgrade, do której kasa może się aktualizować (NowaDataUpgrade przy rejestracji). */
    public DateTimeValue getValidity() {
        return getUpgradeDate();
    }

    public static CashDeskLimit findById(DbConnection dbConnection, int subId, boolean closeDbConnection) {
        // Unlike findByDbId, this lookup does not check tableExists first.
        DataRecord rec = find(dbConnection, "select * from Subskrypcje where SubId = :dId", subId, closeDbConnection);
        return rec == null ? null : new CashDeskLimit(rec);
    }

    /** Subskrypcja konta o identyfikatorze dbId razem z kontem (BazyDanych). */
    public static SubscriptionRecord findByDbId(DbConnection dbConnection, int dbId, boolean closeDbConnection) {
        try {
            if (!tableExists) {
                return null;
            }
            // Sorting by SubId descending puts the newest subscription of the account first.
            // Passing false keeps the connection open for the DatabaseConfig lookup; the
            // connection is closed only in finally.
            DataRecord rec = find(dbConnection, "select * from Subskrypcje where DbId = :dId order by SubId desc", dbId, false);
            if (rec == null) {
                return null;
            }
            CashDeskLimit limit = new CashDeskLimit(rec);
            // A null Stan throws NullPointerException here, which the catch below turns into a
            // DbException.
            return new SubscriptionRecord(limit.getInteger("Stan").intValue(),
                    DatabaseConfig.findByDbId(dbConnection, dbId, false), limit);
        } catch (Exception e) {
            // Any failure, including a DbException from the query, is rewrapped as a DbException
            // with the same message.
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeDbConnection) {
                dbConnection.close();
            }
        }
    }

    /**
     * The device id is passed straight through as a DbId.
     */
    public static SubscriptionRecord findByDeviceId(DbConnection dbConnection, int dbId, boolean closeDbConnection) {
        return findByDbId(dbConnection, dbId, closeDbConnection);
    }

    private static DataRecord find(DbConnection dbConnection, String sql, int id, boolean closeDbConnection) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dId", id));
        return DbUtil.queryRecord(dbConnection, sql, params, null, closeDbConnection);
    }
}
