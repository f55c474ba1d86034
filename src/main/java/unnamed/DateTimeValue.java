/*
 * Mutable date-time wrapping a LocalDateTime. Most methods are aliases of a few core operations:
 * toTimestamp and toSqlDate for JDBC values, toDateTimeString and format for text, and getDate,
 * addDays and truncate for arithmetic. addDays and truncate replace the held value and return
 * this, so every holder of the same instance sees the change. copy, getDate and withOffset return
 * new objects instead.
 */
package unnamed;

import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Data i czas (zmienna nakładka na LocalDateTime).
 */
public class DateTimeValue {

    /**
     * Only state. LocalDateTime is immutable, so each change swaps in a new instance rather than
     * editing this one.
     */
    private LocalDateTime value;

    DateTimeValue(LocalDateTime value) {
        this.value = value;
    }

    public Timestamp toTimestamp() {
        // Timestamp.valueOf keeps the same calendar fields. The epoch milliseconds it yields, and
        // so getSeconds, depend on the JVM default time zone.
        return Timestamp.valueOf(value);
    }
    public Timestamp toSqlValue() { return toTimestamp(); }
    public Timestamp getValue() { return toTimestamp(); }
    public Timestamp getTimestamp() { return toTimestamp(); }
    public Timestamp getDateTime() { return toTimestamp(); }
    public Timestamp toDbValue() { return toTimestamp(); }
    public Timestamp toDate() { return toTimestamp(); }
    /**
     * The millisecond value still carries the time of day, because java.sql.Date's long
     * constructor does not zero it.
     */
    public java.sql.Date toSqlDate() { return new java.sql.Date(toTimestamp().getTime()); }
    public String toTimestampString() { return toDateTimeString(); }
    public Timestamp toJavaDate() { return toTimestamp(); }
    public Timestamp asTimestamp() { return toTimestamp(); }
    public Timestamp asDate() { return toTimestamp(); }
    /** Sekundy od 1970-01-01. */
    public long getSeconds() { return toTimestamp().getTime() / 1000; }

    public static DateTimeValue of(int year, int month, int day) {
        // Month is 1 to 12. An impossible day such as February 30 makes LocalDate.of throw
        // DateTimeException.
        return new DateTimeValue(java.time.LocalDate.of(year, month, day).atStartOfDay());
    }

    /** Sama data (północ), nowy obiekt. */
    public DateTimeValue getDate() {
        // Leaves this object unchanged. For example, 14:25:10 on some day becomes 00:00:00 on that
        // day in the new object.
        return new DateTimeValue(value.toLocalDate().atStartOfDay());
    }
    public DateTimeValue toDateValue() { return getDate(); }

    public int getMonth() { return value.getMonthValue(); }
    /** Wartość do rekordu protokołu (pole DATE). */
    public DateTimeValue toStructValue() { return this; }
    public DateTimeValue toRecordValue() { return this; }
    public int getDay() { return value.getDayOfMonth(); }
    public int getHour() { return value.getHour(); }
    public int getYear() { return value.getYear(); }
    public int getMinute() { return value.getMinute(); }
    public int getSecond() { return value.getSecond(); }
    /** Dzień tygodnia: 1 - poniedziałek ... 7 - niedziela. */
    public int getDayOfWeek() { return value.getDayOfWeek().getValue(); }
    public int getDayOfMonth() { return value.getDayOfMonth(); }

    /** Przesuwa datę o days dni (zmienia ten obiekt). */
    public DateTimeValue addDays(int days) {
        // Negative days move backwards, which minusDays and subtractDays rely on.
        value = value.plusDays(days);
        return this;
    }
    public DateTimeValue shift(int days) { return addDays(days); }
    public DateTimeValue minusDays(int days) { return addDays(-days); }
    public DateTimeValue subtractDays(int days) { return addDays(-days); }
    /** Kopia przesunięta o days dni. */
    public DateTimeValue withOffset(int days) { return copy().addDays(days); }
    public DateTimeValue addOffset(int days) { return addDays(days); }

    /**
     * Obcina czas poniżej pola field (stałe java.util.Calendar: do HOUR dzień, HOUR/HOUR_OF_DAY godzina,
     * MINUTE minuta, SECOND sekunda); zmienia ten obiekt.
     */
    public DateTimeValue truncate(int field) {
        // Calendar constants rise from HOUR to HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so
        // each range picks the coarsest unit. With MINUTE, 12:34:56.789 becomes 12:34:00; with
        // MILLISECOND or any higher field, only sub-millisecond digits go.
        java.time.temporal.ChronoUnit unit = field < java.util.Calendar.HOUR ? java.time.temporal.ChronoUnit.DAYS
                : field < java.util.Calendar.MINUTE ? java.time.temporal.ChronoUnit.HOURS
                : field < java.util.Calendar.SECOND ? java.time.temporal.ChronoUnit.MINUTES
                : field < java.util.Calendar.MILLISECOND ? java.time.temporal.ChronoUnit.SECONDS
                : java.time.temporal.ChronoUnit.MILLIS;
        value = value.truncatedTo(unit);
        return this;
    }

    public DateTimeValue copy() {
        // Sharing the immutable LocalDateTime is enough. A later addDays on either object replaces
        // only that object's own field.
        return new DateTimeValue(value);
    }

    /** -1, 0 albo 1. */
    public int compareTo(DateTimeValue other) {
        // LocalDateTime.compareTo may return any magnitude, and signum folds it to -1, 0 or 1.
        return Integer.signum(value.compareTo(other.value));
    }

    /** "yyyy-MM-dd HH:mm:ss" (petrol client). */
    public String toDateTimeString() {
        // HH is the 24-hour clock and the pattern has no fraction, so 21:05:07.5 prints as
        // 21:05:07.
        return value.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
    public String toDbString() { return toDateTimeString(); }
    public String toText() { return toDateTimeString(); }
    public String format() { return toDateTimeString(); }

    /** "dd.MM.yyyy HH:mm:ss" (do komunikatów). */
    public String toDisplayString() {
        return format("dd.MM.yyyy HH:mm:ss");
    }

    /** ISO 8601, np. "2024-05-01T12:30:00" (odczyt: DateUtils.parseDate). */
    public String toIsoString() {
        // LocalDateTime.toString prints the shortest ISO form. Zero seconds are dropped (12:30
        // rather than 12:30:00), and a fraction appears only when non-zero.
        return value.toString();
    }

    /** Wg wzorca java.time, np. "yyyy-MM-dd" (dbpos). */
    public String format(String pattern) {
        // A malformed pattern makes ofPattern throw IllegalArgumentException.
        return value.format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    public String formatDate(String pattern) { return format(pattern); }
    /** Klucz dnia "yyyyMMdd" (DateUtils.parseKey). */
    public String toKey() { return format("yyyyMMdd"); }

    /** Ujemne, zero, dodatnie jak compareTo (dbpos). */
    public int compareWith(DateTimeValue other) {
        // Unlike compareTo, the raw LocalDateTime difference is passed through unchanged.
        return value.compareTo(other.value);
    }
}
