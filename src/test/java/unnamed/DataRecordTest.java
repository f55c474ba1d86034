/*
 * Checks that DataRecord finds fields regardless of case and converts text, numbers, flags and
 * Money when read, and that DbValues maps values to and from JDBC types.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DataRecordTest {

    @Test
    void findsFieldsInAnyCaseAndRaisesForMissingOnes() {
        // A key stored with a null value counts as present and reads as a null String. A key that
        // is absent throws JsonException from both the String and the int getter.
        DataRecord r = new ResultMap().put("TowId", 7).put("Nazwa", null);
        assertEquals(7, r.getInt("towid"));
        assertEquals(7, r.getValue("TOWID"));
        assertTrue(r.has("nazwa"));
        assertNull(r.getString("NAZWA"));
        assertFalse(r.has("Kod"));
        assertThrows(JsonException.class, () -> r.getString("Kod"));
        assertThrows(JsonException.class, () -> r.getInt("Kod"));
    }

    @Test
    void convertsNumbersFlagsMoneyAndDates() {
        DataRecord r = new ResultMap().put("Tekst", " 12 ").put("Przecinek", "12,50").put("Calk", 3)
                .put("Flaga0", 0).put("Flaga1", "1").put("Kwota", new Money(new BigDecimal("9.99")))
                .put("Zle", "abc").put("Data", Timestamp.valueOf("2026-01-31 12:00:00"));
        // Text is trimmed before parsing, so " 12 " gives 12, and a comma decimal "12,50" gives
        // 12.50. Flags accept 0 and "1", Money unwraps to its BigDecimal, and "abc" throws for
        // both number getters.
        assertEquals(12, r.getInt("Tekst"));
        assertEquals(new BigDecimal("12.50"), r.getDecimal("Przecinek"));
        assertEquals(new BigDecimal("3"), r.getDecimal("Calk"));
        assertEquals(Boolean.FALSE, r.getBoolean("Flaga0"));
        assertEquals(Boolean.TRUE, r.getBoolean("Flaga1"));
        assertEquals(new BigDecimal("9.99"), r.getDecimal("Kwota"));
        assertThrows(JsonException.class, () -> r.getInt("Zle"));
        assertThrows(JsonException.class, () -> r.getDecimal("Zle"));

        // w stronę bazy: flaga 0/1, kwota jako BigDecimal, data jako Timestamp; z bazy odwrotnie
        assertEquals(1, DbValues.toJdbc(Boolean.TRUE));
        assertEquals(new BigDecimal("9.99"), DbValues.toJdbc(new Money(new BigDecimal("9.99"))));
        DateTimeValue d = DbValues.toDateTime(r.getValue("Data"));
        assertEquals(Timestamp.valueOf("2026-01-31 12:00:00"), DbValues.toJdbc(d));
        // From JDBC: Long 5 compares equal to 5, false becomes 0, and double 0.5 becomes
        // BigDecimal 0.5.
        assertEquals(5, DbValues.fromJdbc(5L));
        assertEquals(0, DbValues.fromJdbc(Boolean.FALSE));
        assertEquals(new BigDecimal("0.5"), DbValues.fromJdbc(0.5d));
    }
}
