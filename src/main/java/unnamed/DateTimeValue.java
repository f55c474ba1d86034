package unnamed;

import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Data i czas (zmienna nakładka na LocalDateTime).
 */
public class DateTimeValue {

    private LocalDateTime value;

    DateTimeValue(LocalDateTime value) {
        this.value = value;
    }

    public Timestamp toTimestamp() {
        return Timestamp.valueOf(value);
    }
    public Timestamp toSqlValue() { return toTimestamp(); }

    /** Przesuwa datę o days dni (zmienia ten obiekt). */
    public DateTimeValue addDays(int days) {
        value = value.plusDays(days);
        return this;
    }

    public DateTimeValue copy() {
        return new DateTimeValue(value);
    }

    public int compareTo(DateTimeValue other) {
        return value.compareTo(other.value);
    }

    /** "yyyy-MM-dd HH:mm:ss" (issue 3, petrol client). */
    public String toDateTimeString() {
        return value.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Wg wzorca java.time, np. "yyyy-MM-dd" (issue 7, dbpos). */
    public String format(String pattern) {
        return value.format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    /** Ujemne, zero, dodatnie jak compareTo (issue 7, dbpos). */
    public int compareWith(DateTimeValue other) {
        return value.compareTo(other.value);
    }
}
