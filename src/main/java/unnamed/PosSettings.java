/*
 * Answers whether today's license check passes, mapping that to SupportLevel; when close is true
 * the finally block closes conn even if the check throws.
 */
package unnamed;

// Obsługa PC-POS 7 w bazie: moduł PcPos7 (grupa _ModulyDod) ważny dziś.
public class PosSettings {

    public static SupportLevel detectSupportLevel(DbConnection c, boolean close) { return isPosEnabled(c, close) ? SupportLevel.SUPPORT : SupportLevel.NO_SUPPORT; }

    public static boolean isPosEnabled(DbConnection conn, boolean close) {
        try {
            return ConfigReader.hasLicense(conn, "PcPos7", DateUtils.today());
        } finally {
            if (close) {
                conn.close();
            }
        }
    }
}
