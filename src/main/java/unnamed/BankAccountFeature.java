/*
 * Remembers whether the KontoBankowe table exists, as set by checkVersion. checkAuxVersion repeats
 * the same probe, and isEnabled returns false until a probe has run.
 */
package unnamed;

// Konta bankowe centrali (tabela KontoBankowe): próba wersji bazy.
public class BankAccountFeature {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KontoBankowe", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }

    public static boolean checkAuxVersion(DbConnection conn, boolean release) {
        return checkVersion(conn, release);
    }
}
