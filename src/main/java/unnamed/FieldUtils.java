package unnamed;

/**
 * Odczyt pól opcjonalnych rekordu protokołu.
 */
class FieldUtils {

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private FieldUtils() {
    }

    /** Wartość logiczna pola; brak pola albo pusta wartość - false. */
    static boolean getFlag(DataRecord record, String name) {
        // Short-circuit && means getBoolean is never called, and its result never unboxed, when
        // the field has no value.
        return record.hasValue(name) && record.getBoolean(name).booleanValue();
    }

    /** Data z pola; brak pola albo pusta wartość - null. */
    static DateTimeValue readDate(DataRecord record, String name) {
        return record.hasValue(name) ? DateUtils.from(record.getValue(name)) : null;
    }

    /** Rekord zagnieżdżony; brak pola - null. */
    static DataRecord getSubRecord(DataRecord record, String name) {
        return record.hasValue(name) ? record.getRecord(name) : null;
    }

    /** Liczba z pola; brak pola albo pusta wartość - 0. */
    static int getIntSafe(DataRecord record, String name) {
        return record.hasValue(name) ? record.getInt(name) : 0;
    }

    /** Kwota z pola; brak pola albo pusta wartość - 0. */
    static java.math.BigDecimal getDecimalSafe(DataRecord record, String name) {
        return record.hasValue(name) ? record.getDecimal(name) : java.math.BigDecimal.ZERO;
    }

    /** Tekst z pola; brak pola albo pusta wartość - pusty tekst. */
    static String getStringSafe(DataRecord record, String name) {
        return record.hasValue(name) ? record.getString(name) : "";
    }

    /** Data z pola; brak pola albo pusta wartość - defaultValue. */
    static DateTimeValue readDate(DataRecord record, String name, DateTimeValue defaultValue) {
        // When hasValue is true, the two-argument overload checks it again, so its null fallback
        // never applies here; defaultValue is returned only when hasValue is false.
        return record.hasValue(name) ? readDate(record, name) : defaultValue;
    }
}
