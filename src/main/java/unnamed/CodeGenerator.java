/*
 * Builds unique short codes for products or their additional codes, trimmed to the Skrot column
 * length. init reads that length once. generate then tries the stem and appends 2, 3 and so on
 * until isTaken finds no clash, either in the caller's list or, optionally, in the database.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

// Skróty (kolumna Skrot) towarów i ich kodów dodatkowych: niepowtarzalne, przycięte do długości kolumny.
public class CodeGenerator {

    /**
     * Stays at 20 unless init reads a column size from 1 to 999.
     */
    private int maxLength = 20;

    /** Długość kolumny Towar.Skrot; zamyka połączenie. */
    public void init(DbConnection conn) {
        // The condition 1 = 0 returns no rows; only the column metadata is needed.
        try (PreparedStatement ps = conn.prepareStatement("select Skrot from Towar where 1 = 0");
                ResultSet rs = ps.executeQuery()) {
            int size = rs.getMetaData().getColumnDisplaySize(1);
            // A size of 0, or of 1000 and above, is ignored and the previous length is kept.
            if (size > 0 && size < 1000) {
                maxLength = size;
            }
        } catch (java.sql.SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            // init always closes the connection, even when the query fails.
            conn.close();
        }
    }

    /**
     * Skrót: bieżący, gdy jest i wolny, inaczej utworzony z podstawy. Nie może powtarzać skrótów z existing,
     * a przy checkProducts także skrótów innych towarów niż productId (mode 0: towar, 1: kod dodatkowy).
     */
    public String generate(DbConnection conn, String base, String current, String[] existing, int mode,
            boolean checkProducts, int productId, boolean close) {
        try {
            // A non-blank current code is preferred over base. If both are null or blank, the stem
            // is "", which is never reported as taken and is returned as is.
            String stem = current != null && current.trim().length() > 0 ? current.trim() : base == null ? "" : base.trim();
            if (stem.length() > maxLength) {
                stem = stem.substring(0, maxLength);
            }
            String candidate = stem;
            for (int n = 2; isTaken(conn, candidate, existing, mode, checkProducts, productId); n++) {
                String suffix = Integer.toString(n);
                // Example with maxLength 20 and a taken 20-character stem: n = 2 cuts the stem to
                // 19 characters and appends "2", and n = 10 cuts it to 18 and appends "10". A
                // shorter stem gets the suffix appended without cutting.
                candidate = (stem.length() + suffix.length() > maxLength ? stem.substring(0, maxLength - suffix.length()) : stem) + suffix;
            }
            return candidate;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    public String generateIndex(DbConnection conn, String base, String current, String[] existing, int mode,
            boolean checkProducts, int productId, boolean close) {
        return generate(conn, base, current, existing, mode, checkProducts, productId, close);
    }

    private boolean isTaken(DbConnection conn, String candidate, String[] existing, int mode, boolean checkProducts, int productId) {
        // existing must not be null, because Arrays.asList would throw on it.
        if (candidate.length() > 0 && Arrays.asList(existing).contains(candidate)) {
            return true;
        }
        if (!checkProducts || candidate.length() == 0) {
            return false;
        }
        // Any mode other than 0 checks the KodDod table.
        String table = mode == 0 ? "Towar" : "KodDod";
        java.util.ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSkrot", candidate));
        params.add(DbUtil.param("dTowId", productId));
        // Rows of productId itself are excluded, so the product's own current code does not count
        // as a clash.
        return DbUtil.querySingle(conn, "select 1 as Jest from " + table + " where Skrot = :dSkrot and TowId <> :dTowId",
                params, null, false) != null;
    }
}
