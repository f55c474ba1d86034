package unnamed;

/**
 * Odczyt pól opcjonalnych rekordu protokołu.
 */
class FieldUtils {

    private FieldUtils() {
    }

    /** Wartość logiczna pola; brak pola albo pusta wartość - false. */
    static boolean getFlag(DataRecord record, String name) {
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
}
