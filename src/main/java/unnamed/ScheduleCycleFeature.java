/*
 * Remembers whether the HarmHarm table exists; isEnabled returns false until checkVersion has run.
 */
package unnamed;

// Powiązania harmonogramów (tabela HarmHarm): próba wersji bazy.
public class ScheduleCycleFeature {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("HarmHarm", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }
}
