/*
 * Runs DbUtil against a temporary table to check that named parameters match regardless of case,
 * that an unused parameter is ignored, and that values are converted both on insert and on read.
 * It also checks that a missing parameter or failing SQL raises DbException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class DbUtilTest {

    @Test
    void bindsNamedParamsAndConvertsValuesBothWays() throws Exception {
        DbConnection c = TestDb.factory("getdate").getConnection();
        // A temporary table exists only on this connection, so every call before the last one
        // passes false to keep c open.
        DbUtil.executeStatement(c, "create temporary table Proba (Id int, Flaga smallint, Kwota decimal(18,2),"
                + " Data datetime, Opis varchar(20))", "", false);
        ArrayList params = DbUtil.newParams();
        // The names differ in case from the :Id, :Flaga, :Kwota, :Data and :Opis placeholders.
        // Nieuzyty is never referenced and must not cause an error, and execute reports 1 inserted
        // row.
        params.add(DbUtil.param("ID", 1));
        params.add(DbUtil.param("flaga", Boolean.TRUE));
        params.add(DbUtil.param("Kwota", new Money(new BigDecimal("12.5"))));
        params.add(DbUtil.param("data", new DateTimeValue(LocalDateTime.of(2026, 12, 10, 8, 30))));
        params.add(DbUtil.param("Opis", null));
        params.add(DbUtil.param("Nieuzyty", "x"));
        assertEquals(1, DbUtil.execute(c, "insert into proba values (:Id, :Flaga, :Kwota, :Data, :Opis)", params, "", false));

        // 'a:b' is inside a string literal and must not be read as a parameter. Flaga matches
        // Boolean TRUE, which was stored as 1.
        DataRecord r = DbUtil.querySingle(c, "select p.*, 'a:b' as Tekst, getdate() as Teraz from PROBA p"
                + " where Id = :id and Flaga = :flaga", params, null, false);
        assertEquals(Boolean.TRUE, r.getBoolean("flaga"));
        assertEquals(1, r.getInt("FLAGA"));
        assertEquals(new BigDecimal("12.50"), r.getDecimal("kwota"));
        assertEquals(Timestamp.valueOf("2026-12-10 08:30:00"), DbValues.toDateTime(r.getValue("Data")).toTimestamp());
        assertTrue(r.has("Opis"));
        // Opis is a column holding null: has is true, hasValue is false.
        assertFalse(r.hasValue("Opis"));
        assertNull(r.getString("opis"));
        assertEquals("a:b", r.getString("Tekst"));
        assertNotNull(r.getValue("Teraz"));
        // No row matches, so querySingle returns null. This call passes true, and afterwards c
        // reports that it is disconnected.
        assertNull(DbUtil.querySingle(c, "select * from Proba where Id = :Id", DbUtil.paramList("id", 2), null, true));
        assertFalse(c.isConnected());
    }

    @Test
    void missingParamOrFailedStatementRaisesDbException() throws Exception {
        ConnectionFactory db = TestDb.factory("getdate");
        DbConnection c = db.getConnection();
        // Only :a is supplied, and the error message must name the missing :b.
        DbException e = assertThrows(DbException.class,
                () -> DbUtil.querySingle(c, "select :a + :b as s", DbUtil.paramList("a", 1), null, false));
        assertTrue(e.getMessage().contains(":b"));
        // The failing query also passes true, and c is disconnected afterwards.
        assertThrows(DbException.class, () -> DbUtil.query(c, "select * from BrakTabeli", DbUtil.newParams(), null, true));
        assertFalse(c.isConnected());
        assertThrows(DbException.class,
                () -> DbUtil.executeStatement(db.getConnection(), "update BrakTabeli set a = 1", "", true));
    }
}
