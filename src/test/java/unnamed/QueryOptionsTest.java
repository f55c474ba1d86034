/*
 * Checks that DbUtil.query passes each row through the mapper it is given: a temporary Kasjer
 * table holding two rows for cashier 7 is read once with KonfigPairMapper, which should yield one
 * record per row carrying ParWartosc but not Nazwisko, and once with CashierRoleMapper and true,
 * which should yield a single record.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryOptionsTest {

    @Test
    void mapperChoosesColumnsAndGroupingMapperMergesRows() throws Exception {
        DbConnection c = TestDb.factory().getConnection();
        DbUtil.executeStatement(c, "create temporary table Kasjer (Nazwisko varchar(20), NrKasjera int, Rodzaj char(1),"
                + " ParNazwa varchar(20), ParWartosc varchar(20))", "", false);
        DbUtil.executeStatement(c, "insert into Kasjer values ('Nowak', 7, '9', 'a', '1'), ('Nowak', 7, ':', 'b', '2')",
                "", false);

        ResultCursor pairs = DbUtil.query(c, "select * from Kasjer", DbUtil.newParams(), new KonfigPairMapper(), false);
        assertTrue(pairs.next());
        assertEquals("1", pairs.current().getString("ParWartosc"));
        assertFalse(pairs.current().has("Nazwisko"));
        assertTrue(pairs.next());
        assertFalse(pairs.next());

        // Both rows share NrKasjera 7, so one record with number 7 and role NADZÓR is expected
        // instead of two.
        ResultCursor roles = DbUtil.query(c, "select * from Kasjer", DbUtil.newParams(), new CashierRoleMapper(), true);
        assertTrue(roles.next());
        assertEquals("NADZÓR", roles.current().getString("role"));
        assertEquals(7, roles.current().getInt("number"));
        assertFalse(roles.next());
    }
}
