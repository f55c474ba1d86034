/*
 * Looks up a shop user by login identifier, together with the number of permissions granted to
 * that user on the shop, and checks whether the link table exists. findByIdentifier runs one
 * parameterised query and builds an immutable instance from the returned record.
 */
package unnamed;

// Tabela PowiazanieUzNaSklep (powiązania użytkowników na sklepach): próba wersji bazy.
public class UserConfig {

    private final Integer shopUserId;
    private final Integer permissionCount;

    private UserConfig(Integer shopUserId, Integer permissionCount) {
        this.shopUserId = shopUserId;
        this.permissionCount = permissionCount;
    }

    /** Użytkownik sklepu (UzNaSklep) o identyfikatorze logowania identifier; brak - null. */
    public static UserConfig findByIdentifier(DbConnection conn, String identifier, boolean release) {
        // The finally block closes conn only when release is true, both on success and when the
        // query throws. With release false the caller keeps the connection open.
        try {
            java.util.ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dIdentyfikator", identifier));
            // The correlated subquery counts UprawnienieNaSklep rows per user, so Ile is 0 rather
            // than null for a user without permissions. Ordering by UzNSId fixes which row comes
            // first when an identifier is duplicated.
            DataRecord r = DbUtil.queryRecord(conn, "select U.UzNSId, (select count(*) from UprawnienieNaSklep P where P.UzNSId = U.UzNSId) as Ile"
                    + " from UzNaSklep U where U.Identyfikator = :dIdentyfikator order by U.UzNSId", params, null, false);
            return r == null ? null : new UserConfig(r.getInt("UzNSId"), r.getInt("Ile"));
        } finally {
            if (release) {
                conn.close();
            }
        }
    }

    public Integer getShopUserId() { return shopUserId; }

    /** 1 - uprawnienia użytkownika nadane na sklepie (UprawnienieNaSklep), 0 - bez nich. */
    public Integer getPermissionsOnShop() { return Integer.valueOf(permissionCount != null && permissionCount.intValue() > 0 ? 1 : 0); }

    /**
     * The release flag is passed on unchanged, so the caller controls closing the same way as in
     * findByIdentifier.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PowiazanieUzNaSklep", conn, release);
    }
}
