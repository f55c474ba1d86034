/*
 * Hands out the next internal EAN-13 product code. load reads the prefix from the Konfig setting
 * Towary/PrefiksKoduWewnetrznego, keeps "2" when the setting is missing or blank, and then closes
 * the connection. nextCode scans Towar codes that start with the prefix and takes the highest
 * numeric body. It adds one, zero-pads the result to twelve digits and appends the check digit.
 * Call load before nextCode to use a configured prefix.
 */
package unnamed;

import java.util.ArrayList;

// Ustawienia kodów wewnętrznych towarów (Konfig: Towary/PrefiksKoduWewnetrznego); nadaje kolejne kody EAN-13.
public class ProductGroup {

    private String prefix = "2";

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Konfig", conn, release);
    }

    public void load(DbConnection conn) {
        try {
            ConfigReader c = ConfigReader.find(conn, "Towary", "PrefiksKoduWewnetrznego", false);
            if (c != null && c.getValue() != null && c.getValue().trim().length() > 0) {
                prefix = c.getValue().trim();
            }
        } finally {
            // The connection is closed even when reading fails, so it cannot be reused after load.
            conn.close();
        }
    }

    /** Następny wolny kod: prefiks, kolejny numer i cyfra kontrolna EAN-13. */
    public String nextCode(DbConnection conn) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dPrefiks", prefix + "%"));
        ResultCursor c = DbUtil.query(conn, "select Kod from Towar where Kod like :dPrefiks", params, null, false);
        long max = 0;
        while (c.next()) {
            String kod = c.getRecord().getString("Kod");
            // Only 13-character all-digit codes count. The number is the part between the prefix
            // and the check digit: prefix "2" and code 2000000000457 give 45.
            if (kod != null && kod.length() == 13 && kod.matches("[0-9]+")) {
                max = Math.max(max, Long.parseLong(kod.substring(prefix.length(), 12)));
            }
        }
        String body = Long.toString(max + 1);
        // Pads the body so that prefix and body make twelve digits: prefix "2" and max 45 give
        // body "00000000046" and code 200000000046.
        while (prefix.length() + body.length() < 12) {
            body = "0" + body;
        }
        String code = prefix + body;
        int sum = 0;
        // Weights alternate 1 and 3 from the first digit. For 200000000046 the sum is 2 + 4 + 18 =
        // 24, so the check digit is (10 - 4) % 10 = 6, giving 2000000000466.
        for (int i = 0; i < 12; i++) {
            sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return code + (10 - sum % 10) % 10;
    }
}
