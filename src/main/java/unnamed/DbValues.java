package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Konwersje wartości pól (liczby, kwoty, flagi 0/1, daty) w obie strony między rekordami i JDBC.
 */
public class DbValues {

    public static Integer toInteger(Object v) {
        if (v == null || v instanceof Integer)
            return (Integer) v;
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        try {
            return Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new JsonException("Wartość nie jest liczbą całkowitą: " + v, e);
        }
    }

    public static Integer a(Object v) { return toInteger(v); }

    public static int toInt(Object v) {
        return toInteger(v);
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal)
            return (BigDecimal) v;
        if (v instanceof Money)
            return ((Money) v).toBigDecimal();
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte)
            return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Number)
            return new BigDecimal(v.toString());
        try {
            return new BigDecimal(v.toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new JsonException("Wartość nie jest liczbą: " + v, e);
        }
    }

    public static Boolean toBoolean(Object v) {
        if (v == null || v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).intValue() != 0;
        String s = v.toString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    public static DateTimeValue toDateTime(Object v) {
        if (v == null || v instanceof DateTimeValue)
            return (DateTimeValue) v;
        if (v instanceof Date)
            return new DateTimeValue(new Timestamp(((Date) v).getTime()).toLocalDateTime());
        if (v instanceof LocalDateTime)
            return new DateTimeValue((LocalDateTime) v);
        if (v instanceof LocalDate)
            return new DateTimeValue(((LocalDate) v).atStartOfDay());
        try {
            return new DateTimeValue(Timestamp.valueOf(v.toString().trim()).toLocalDateTime());
        } catch (IllegalArgumentException e) {
            throw new JsonException("Wartość nie jest datą: " + v, e);
        }
    }

    /** Wartość do przekazania sterownikowi JDBC. */
    static Object toJdbc(Object v) {
        if (v instanceof DateTimeValue)
            return ((DateTimeValue) v).toTimestamp();
        if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Timestamp))
            return new Timestamp(((Date) v).getTime());
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        if (v instanceof Money)
            return ((Money) v).toBigDecimal();
        return v;
    }

    /** Wartość odczytana ze sterownika JDBC w postaci rekordu. */
    static Object fromJdbc(Object v) {
        if (v instanceof Long && (Long) v == ((Long) v).intValue())
            return ((Long) v).intValue();
        if (v instanceof Short || v instanceof Byte)
            return ((Number) v).intValue();
        if (v instanceof Double || v instanceof Float || v instanceof BigInteger)
            return new BigDecimal(v.toString());
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        if (v instanceof LocalDateTime)
            return Timestamp.valueOf((LocalDateTime) v);
        if (v instanceof java.sql.Date)
            return new Timestamp(((java.sql.Date) v).getTime());
        return v;
    }

    public static ColumnMap newColumnMap() {
        return new ColumnMap();
    }

    public static ColumnMap c() {
        return newColumnMap();
    }

    public static ResultCursor a(ArrayList records) {
        return new ResultCursor(records);
    }
    public static ResultCursor cursorOf(DataRecord[] records) { return a(new ArrayList(Arrays.asList(records))); }

    /** Nowy rekord z polami record, zastąpionymi i uzupełnionymi polami changes. */
    public static DataRecord merge(DataRecord record, ResultMap changes) {
        ResultMap merged = new ResultMap();
        merged.fields.putAll(record.fields);
        merged.fields.putAll(changes.fields);
        return merged;
    }
}
