/*
 * Probes for the Oplata table and keeps the answer in a static flag that isEnabled returns.
 */
package unnamed;

// Opłaty (tabela Oplata): próba wersji bazy.
public class PaymentDefinition {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Oplata", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }
}
