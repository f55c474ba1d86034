package unnamed;

/**
 * Numeracja dokumentów centrali: format numeru z Konfig (grupa Numeracja, nazwa - typ dokumentu) i kolejne numery
 * dokumentów tego typu w tabeli Dok (wszystkich i w magazynie).
 */
public class NumberSequence {

    /** Rekord {format, counter, countermag}; yearly - numeracja od początku bieżącego roku. */
    public static DataRecord readCounter(DbConnection conn, int docType, Integer magId, boolean yearly, boolean close) {
        try {
            String year = yearly ? " and Data >= :dOd" : "";
            DateTimeValue from = DateUtils.date(DateUtils.now().getYear(), 1, 1);
            DataRecord r = TableEntity.first(conn, "select count(*) + 1 as Nr from Dok where TypDok = :dTypDok" + year,
                    false, "dTypDok", docType, "dOd", from);
            DataRecord m = TableEntity.first(conn, "select count(*) + 1 as Nr from Dok where TypDok = :dTypDok"
                    + " and MagId = :dMagId" + year, false, "dTypDok", docType, "dMagId", magId, "dOd", from);
            ResultMap result = new ResultMap();
            result.put("format", ConfigReader.read(conn, "Numeracja", Integer.toString(docType), false).getValue());
            result.put("counter", r.getInt("Nr"));
            result.put("countermag", m.getInt("Nr"));
            return result;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    public static NumberParams newParams() {
        return NumberParamsFactory.create();
    }

    /** Numer wg formatu: {P} prefiks, {N} numer kolejny, {M} numer w magazynie, {S} numer sklepu, {R} rok, {MM} miesiąc. */
    public static String format(String fmt, NumberParams p) {
        DateTimeValue date = p.getDate() == null ? DateUtils.now() : p.getDate();
        return fmt.replace("{P}", p.getPrefix() == null ? "" : p.getPrefix())
                .replace("{N}", Integer.toString(p.getCounter()))
                .replace("{M}", Integer.toString(p.getWarehouseCounter()))
                .replace("{S}", p.getShopNo() == null ? "" : p.getShopNo().toString())
                .replace("{R}", date.format("yyyy"))
                .replace("{MM}", date.format("MM"));
    }
}
