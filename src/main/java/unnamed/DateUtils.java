package unnamed;

import java.time.LocalDateTime;

/**
 * Fabryka dat.
 */
public class DateUtils {

    public static DateTimeValue now() {
        return new DateTimeValue(LocalDateTime.now());
    }

    /** Tekst wg wzorca java.time ("yyyyMMdd", "dd.MM.yyyy"); zly tekst: InvalidTimeException (issue 7, dbpos). */
    public static DateTimeValue parse(String pattern, String text) throws InvalidTimeException {
        try {
            return new DateTimeValue(LocalDateTime.parse(text, new java.time.format.DateTimeFormatterBuilder()
                    .appendPattern(pattern)
                    .parseDefaulting(java.time.temporal.ChronoField.HOUR_OF_DAY, 0)
                    .parseDefaulting(java.time.temporal.ChronoField.MINUTE_OF_HOUR, 0)
                    .parseDefaulting(java.time.temporal.ChronoField.SECOND_OF_MINUTE, 0)
                    .toFormatter()));
        } catch (java.time.DateTimeException e) {
            throw new InvalidTimeException("Nieprawidlowa data: " + text, e);
        }
    }

    /** Data z wartości pola (Timestamp, Date, tekst "yyyy-MM-dd HH:mm:ss"). */
    public static DateTimeValue from(Object value) {
        return DbValues.toDateTime(value);
    }
    public static DateTimeValue fromValue(Object v) { return from(v); }
    public static DateTimeValue fromDate(java.util.Date v) { return from(v); }
    public static DateTimeValue parse(String text) { return from(text); }
}
