/*
 * Stores in a static flag whether the GrupaAkcyzowa table exists. isSupported reports false until
 * checkVersion has run.
 */
package unnamed;

// Grupy akcyzowe (tabela GrupaAkcyzowa): próba wersji bazy.
public class ExciseGroup {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("GrupaAkcyzowa", conn, release);
        return present;
    }

    public static boolean isSupported() {
        return present;
    }
}
