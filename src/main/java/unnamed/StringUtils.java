package unnamed;

import java.util.ArrayList;

// Pomocnicze operacje na tekstach i kodach towarów.
public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Kod wewnętrzny sklepu (EAN-13 zaczynający się od 2), np. kod ważony z prefiksem. */
    public static boolean isPrefixedCode(String code) {
        return code != null && code.length() == 13 && code.startsWith("2");
    }

    /** Prefiks formatu kodów ważonych (KodWazony), od którego zaczyna się kod, albo null. */
    public static String findPrefix(DbConnection conn, String code, boolean close) {
        ResultCursor c = DbUtil.query(conn, "select Prefiks from KodWazony", new ArrayList(), null, close);
        while (c.next()) {
            String prefix = c.getRecord().getString("Prefiks");
            if (prefix != null && prefix.length() > 0 && code.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }
}
