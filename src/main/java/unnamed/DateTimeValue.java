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

    /** "yyyy-MM-dd HH:mm:ss" (issue 3, petrol client). */
    public String toDateTimeString() {
        return value.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
