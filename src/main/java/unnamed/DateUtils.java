/*
 * Static factories for DateTimeValue. Nearly every method funnels into one of four paths: now,
 * date (through DateTimeValue.of), pattern parsing, or from (through DbValues.toDateTime). Each
 * call returns a new DateTimeValue, which matters because that class changes in place on addDays
 * and truncate. instance, builder and getInstance return a stateless DateUtils whose static
 * methods are then called through it.
 */
package unnamed;

import java.time.LocalDateTime;

/**
 * Fabryka dat.
 */
public class DateUtils {

    public static DateTimeValue now() {
        // Uses the system default zone and keeps fractional seconds, so two calls within the same
        // second still differ.
        return new DateTimeValue(LocalDateTime.now());
    }

    /** Dzisiejsza data (północ). */
    public static DateTimeValue today() {
        // The time part is cut to midnight on a fresh object.
        return now().getDate();
    }

    /** Obiekt, przez który woła się metody statyczne (DateUtils.instance().today()). */
    public static DateUtils instance() {
        // A new object on every call. It holds no state, so separate instances are
        // interchangeable.
        return new DateUtils();
    }
    public static DateUtils builder() { return instance(); }
    /** Dostawca dnia zapytań o sprzedaż: getProvider().now() to dzisiejsza data (północ). */
    public static DayProvider getProvider() { return new DayProvider(); }
    public static class DayProvider {
        /**
         * today is evaluated on every call, so one provider kept across midnight returns the new
         * day.
         */
        public DateTimeValue now() { return today(); }
    }
    public static DateUtils getInstance() { return instance(); }
    public static DateTimeValue current() { return now(); }

    /** Pusta data (zero TDateTime: 30.12.1899). */
    public static DateTimeValue getDefaultDate() {
        return date(1899, 12, 30);
    }

    public static DateTimeValue date(int year, int month, int day) {
        return DateTimeValue.of(year, month, day);
    }
    public static DateTimeValue createDate(int y, int m, int d) { return date(y, m, d); }
    public static DateTimeValue of(int y, int m, int d) { return date(y, m, d); }
    public static DateTimeValue make(int y, int m, int d) { return date(y, m, d); }
    public static Stopwatch newStopwatch() { return new Stopwatch(); }

    public static DateTimeValue fromMillis(long millis) {
        // Wraps the milliseconds in java.util.Date so conversion follows the same DbValues path as
        // field values.
        return from(new java.util.Date(millis));
    }

    /** Tekst wg wzorca java.time ("yyyyMMdd", "dd.MM.yyyy"); zly tekst: InvalidTimeException (dbpos). */
    public static DateTimeValue parse(String pattern, String text) throws InvalidTimeException {
        try {
            // The defaults fill hour, minute and second with zero, so a date-only pattern such as
            // yyyyMMdd parses to midnight. Without them, LocalDateTime.parse rejects text that has
            // no time fields.
            return new DateTimeValue(LocalDateTime.parse(text, new java.time.format.DateTimeFormatterBuilder()
                    .appendPattern(pattern)
                    .parseDefaulting(java.time.temporal.ChronoField.HOUR_OF_DAY, 0)
                    .parseDefaulting(java.time.temporal.ChronoField.MINUTE_OF_HOUR, 0)
                    .parseDefaulting(java.time.temporal.ChronoField.SECOND_OF_MINUTE, 0)
                    .toFormatter()));
        } catch (java.time.DateTimeException e) {
            // DateTimeParseException is a DateTimeException, so both unparsable text and
            // impossible dates end here. A bad pattern fails earlier, in appendPattern, with
            // IllegalArgumentException.
            throw new InvalidTimeException("Nieprawidlowa data: " + text, e);
        }
    }

    /** Data z wartości pola (Timestamp, Date, tekst "yyyy-MM-dd HH:mm:ss"). */
    public static DateTimeValue from(Object value) {
        // Accepted input types and failures are defined entirely by DbValues.toDateTime.
        return DbValues.toDateTime(value);
    }
    public static DateTimeValue fromValue(Object v) { return from(v); }
    public static DateTimeValue fromDate(java.util.Date v) { return from(v); }
    public static DateTimeValue of(java.util.Date v) { return from(v); }
    public static DateTimeValue newDate() { return now(); }
    public static DateTimeValue fromTimestamp(java.sql.Timestamp v) { return from(v); }
    public static DateTimeValue parse(String text) { return from(text); }
    public static DateTimeValue parse(java.util.Date v) { return from(v); }
    public static DateTimeValue toDateTime(java.util.Date v) { return from(v); }
    public static DateTimeValue toDateTime(long millis) { return fromMillis(millis); }
    public static DateTimeValue parse(Object v) { return from(v); }
    /**
     * Inverse of DateTimeValue.toKey: an eight-digit day key parses to that day at 00:00:00.
     */
    public static DateTimeValue parseKey(String key) { return parse("yyyyMMdd", key); }
    /**
     * Builds the midnight value directly, giving the same result as date.
     */
    public static DateTimeValue create(int year, int month, int day) { return new DateTimeValue(LocalDateTime.of(year, month, day, 0, 0)); }
    public static DateTimeValue parseDateTime(String pattern, String text) throws InvalidTimeException { return parse(pattern, text); }

    /** Tekst ISO 8601 ("2024-05-01T12:30:00") albo "yyyy-MM-dd HH:mm:ss[.f]". */
    public static DateTimeValue parseDateTime(String text) {
        try {
            // Trimming allows surrounding spaces. Only the ISO form with 'T' parses here; a null
            // text throws NullPointerException from trim before the fallback.
            return new DateTimeValue(LocalDateTime.parse(text.trim()));
        } catch (java.time.DateTimeException e) {
            // Text with a space between date and time fails the ISO parse and goes to from. from
            // receives the original text, not the trimmed one.
            return from(text);
        }
    }
    public static DateTimeValue parseDate(String text) { return parseDateTime(text); }
    public static DateTimeValue parseTimestamp(String text) { return parseDateTime(text); }
}
