/*
 * Holds the permission kinds of store users and checks whether the RolaUprawnienie table exists.
 * findByIdentifier builds one StoreAccess for each permission kind found for a login identifier.
 * checkVersion stores the probe result in a static flag that isTableAvailable returns.
 */
package unnamed;

// Uprawnienia ról (tabela RolaUprawnienie): próba wersji bazy.
public class StoreAccess {

    private final Integer kind;

    private StoreAccess(Integer kind) {
        this.kind = kind;
    }

    /** Uprawnienia użytkownika sklepu o identyfikatorze logowania identifier (UprawnienieNaSklep) wg rodzaju. */
    public static java.util.HashMap findByIdentifier(DbConnection conn, String identifier, boolean release) {
        java.util.HashMap result = new java.util.HashMap();
        try {
            java.util.ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dIdentyfikator", identifier));
            // Joins permissions to users on UzNSId and filters by identifier, so an unknown
            // identifier yields an empty map.
            ResultCursor rows = DbUtil.query(conn, "select P.Uprawnienie from UprawnienieNaSklep P join UzNaSklep U on (U.UzNSId = P.UzNSId)"
                    + " where U.Identyfikator = :dIdentyfikator", params, (QueryOptions) null, false);
            while (rows.next()) {
                Integer k = rows.current().getInt("Uprawnienie");
                // The map is keyed by kind, so a kind listed twice keeps only one entry.
                result.put(k, new StoreAccess(k));
            }
            rows.close();
            return result;
        } finally {
            // Runs on success and on failure alike.
            if (release) {
                conn.close();
            }
        }
    }

    /** Rodzaj uprawnienia. */
    public Integer getKind() { return kind; }

    /** Uprawnienie nadane (jest na liście sklepu). */
    public Integer getGranted() { return Integer.valueOf(1); }

    /**
     * False until checkVersion runs.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RolaUprawnienie", conn, release);
        return present;
    }

    public static boolean isTableAvailable() {
        return present;
    }
}
