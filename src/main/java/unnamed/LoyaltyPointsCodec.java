package unnamed;

import java.util.ArrayList;

// Reguły naliczania punktów lojalnościowych zapisane w Konfig (grupy PunktyLojalSklep i PunktyLojal).
public class LoyaltyPointsCodec {

    /** Wiersze reguł punktowych sklepu albo centrali. */
    public static DataRecord[] loadPoints(DbConnection conn, AppContext context, boolean shop) {
        ResultCursor rows = ConfigReader.readRows(conn, shop ? "PunktyLojalSklep" : "PunktyLojal", true);
        ArrayList<DataRecord> list = new ArrayList<DataRecord>();
        while (rows.next()) {
            list.add(rows.getRecord());
        }
        return list.toArray(new DataRecord[0]);
    }

    /** Znacznik punktów w opcjach kontrahenta: Pkt=liczba punktów. */
    private static final String POINTS_TAG = "Pkt=";

    /** Punkty lojalnościowe dopisane do opcji kontrahenta (Kontrahent.Rezerwa1, znaczniki rozdzielone ';'). */
    public static String encode(String tags, Money points) {
        StringBuilder result = new StringBuilder();
        for (String tag : (tags == null ? "" : tags).split("[;]")) {
            if (tag.length() > 0 && !tag.startsWith(POINTS_TAG)) {
                result.append(tag).append(';');
            }
        }
        return result.append(POINTS_TAG).append(points.toBigDecimal().stripTrailingZeros().toPlainString()).toString();
    }

    /** Dopisuje punkty do punktów lojalnościowych kontrahenta customerId (Kontrahent.Rezerwa1). */
    public static void updatePoints(DbConnection conn, int customerId, Money points, boolean close) {
        try {
            DataRecord r = DbUtil.querySingle(conn, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", DbUtil.paramList("dKontrId", customerId), null, false);
            if (r != null) {
                String tags = r.getString("Rezerwa1");
                ArrayList params = DbUtil.newParams();
                params.add(DbUtil.param("dRezerwa1", encode(tags, decode(tags).add(points))));
                params.add(DbUtil.param("dKontrId", customerId));
                DbUtil.execute(conn, "update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = CURRENT_TIMESTAMP where KontrId = :dKontrId", params, "", false);
            }
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /** Punkty lojalnościowe z opcji kontrahenta (zero, gdy ich nie zapisano). */
    public static Money decode(String tags) {
        for (String tag : (tags == null ? "" : tags).split("[;]")) {
            if (tag.startsWith(POINTS_TAG)) {
                return Money.of(tag.substring(POINTS_TAG.length()).trim());
            }
        }
        return Money.ZERO;
    }
}
