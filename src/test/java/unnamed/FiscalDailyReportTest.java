/*
 * Exercises FiscalDailyReport persistence against the EKopiaRapFiskalny table. Reports are built
 * from ResultMap values, saved as inserts or in-place updates, found by the electronic-copy hash
 * and removed per register id. The first test checks that loosely typed inputs, such as a numeric
 * string and a double, land as int and decimal columns, and that deleting one register leaves
 * another register's rows in place. The second test expects a non-numeric KasaId to fail at
 * construction and an over-long currency name to fail on save.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class FiscalDailyReportTest {

    @Test
    void savesFindsByCopyHashAndDeletesByKasaId() throws Exception {
        ConnectionFactory db = TestDb.factory("getdate", "EKopiaRapFiskalny");
        // Removing rows for both register ids first lets the test rerun on a shared database where
        // an earlier run may have left rows behind.
        FiscalDailyReport.deleteByKasaId(db.getConnection(), 901, true);
        FiscalDailyReport.deleteByKasaId(db.getConnection(), 902, true);

        ResultMap data = new ResultMap()
                .put("KasaId", 901)
                .put("DataRaportu", Timestamp.valueOf("2026-12-09 23:59:00"))
                .put("IloscParagonow", "57")
                .put("SumaSprzedazyBrutto", new BigDecimal("1234.56"))
                .put("SumaPTU", 230.5)
                .put("NazwaWaluty", "PLN")
                .put("SkrotZDanychZKopiiElektronicznej", "hash-901-1");
        FiscalDailyReport report = new FiscalDailyReport(data);
        // save(false, ...) inserts a new row, and the test expects the generated RaportId to be
        // set on the object afterwards.
        report.save(false, db.getConnection(), true);
        assertNotNull(report.getRaportId());

        // This report for register 902 is saved with update=true but has no RaportId, so it is
        // still a new row; it exists only to show that deleteByKasaId(901) leaves other registers
        // alone.
        new FiscalDailyReport(new ResultMap().put("KasaId", 902).put("SkrotZDanychZKopiiElektronicznej", "hash-902"))
                .save(true, db.getConnection(), true);

        FiscalDailyReport found = FiscalDailyReport.findByCopyHash(db.getConnection(), "hash-901-1", true);
        assertEquals(report.getRaportId(), found.getRaportId());
        assertEquals("hash-901-1", found.getCopyHash());

        // The query names the table in lower case and the assertions below read columns in lower,
        // upper and mixed case, so the test relies on DataRecord column lookup ignoring case.
        DataRecord row = DbUtil.querySingle(db.getConnection(),
                "select * from ekopiarapfiskalny where RaportId = :id", DbUtil.paramList("id", report.getRaportId()),
                null, true);
        assertEquals(57, row.getInt("iloscparagonow"));
        assertEquals(0, new BigDecimal("1234.56").compareTo(row.getDecimal("SUMASPRZEDAZYBRUTTO")));
        assertEquals(0, new BigDecimal("230.5").compareTo(row.getDecimal("SumaPTU")));
        assertEquals(Timestamp.valueOf("2026-12-09 23:59:00"), row.getValue("DataRaportu"));
        // Neither Zmiana nor Oplata was put into the map, yet Zmiana is expected to be filled on
        // insert while Oplata stays null.
        assertNotNull(row.getValue("Zmiana"));
        assertNull(row.getValue("Oplata"));

        // zapis z update=true istniejącego raportu zmienia go w miejscu
        FiscalDailyReport changed = new FiscalDailyReport(new ResultMap().put("RaportId", report.getRaportId())
                .put("KasaId", 901).put("SkrotZDanychZKopiiElektronicznej", "hash-901-2"));
        changed.save(true, db.getConnection(), true);
        assertEquals(report.getRaportId(), changed.getRaportId());
        // The old hash no longer matches any row, which shows that the same row was changed rather
        // than a second row added.
        assertNull(FiscalDailyReport.findByCopyHash(db.getConnection(), "hash-901-1", true));
        assertEquals(report.getRaportId(),
                FiscalDailyReport.findByCopyHash(db.getConnection(), "hash-901-2", true).getRaportId());

        FiscalDailyReport.deleteByKasaId(db.getConnection(), 901, true);
        assertNull(FiscalDailyReport.findByCopyHash(db.getConnection(), "hash-901-2", true));
        assertNotNull(FiscalDailyReport.findByCopyHash(db.getConnection(), "hash-902", true));
    }

    @Test
    void badValueOrFailedInsertRaisesException() throws Exception {
        ConnectionFactory db = TestDb.factory("getdate", "EKopiaRapFiskalny");
        // The non-numeric KasaId is expected to be rejected by the constructor, before any
        // database call.
        assertThrows(JsonException.class, () -> new FiscalDailyReport(new ResultMap().put("KasaId", "nie liczba")));
        FiscalDailyReport tooLong = new FiscalDailyReport(new ResultMap().put("KasaId", 903)
                .put("NazwaWaluty", "x".repeat(200)));
        // A 200-character currency name is expected to make the insert itself fail, and the
        // failure must reach the caller as DbException.
        assertThrows(DbException.class, () -> tooLong.save(false, db.getConnection(), true));
    }
}
