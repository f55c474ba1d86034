package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pos72db.PosDao;
import pl.com.galnolix.retail.fpdatacollector.main.DatabaseConfig;

/**
 * Import raportów dobowych drukarek fiskalnych z bazy kopii elektronicznej Novitusa do bazy paragonowej
 * (tabela EKopiaRapFiskalny). Drukarkę wiąże z kasą baza wykazowa: kasa (Pos) o ExternalId równym
 * numerowi unikatowemu drukarki. Raport o skrócie kopii elektronicznej już zapisanym w bazie paragonowej
 * jest pomijany, więc każdy raport trafia do niej raz.
 */
public class ImportTask {

    private static final String REPORTS_SQL = "select * from NovitusRaportDobowy order by DataRaportu, Id";

    private final DatabaseConfig receiptDatabase;
    private final AppLogger logger;
    private final DictionaryLookup lookup;
    private final DatabaseConfig listDatabase;

    ImportTask(DatabaseConfig receiptDatabase, AppLogger logger, DictionaryLookup lookup, DatabaseConfig listDatabase) {
        this.receiptDatabase = receiptDatabase;
        this.logger = logger;
        this.lookup = lookup;
        this.listDatabase = listDatabase;
    }

    /** Importuje nowe raporty dobowe z bazy Novitusa {@code novitusDatabase}. */
    public void run(DatabaseConfig novitusDatabase) throws Exception {
        ResultCursor reports = DbUtil.query(connect(novitusDatabase), REPORTS_SQL, DbUtil.newParams(), null, true);
        DbConnection receiptConn = connect(receiptDatabase);
        DbConnection listConn = connect(listDatabase);
        try {
            while (reports.next()) {
                DataRecord report = reports.current();
                if (FiscalDailyReport.findByCopyHash(receiptConn, report.getString("SkrotZDanychZKopiiElektronicznej"),
                        false) != null) {
                    continue;
                }
                String printerNo = report.getString("NrUnikatowy");
                DataRecord pos;
                try {
                    pos = PosDao.readPosByExternalId(listConn, printerNo, lookup, false);
                } catch (DbException e) {
                    logger.log(Level.WARNING, "Raport dobowy nr " + report.getString("NrRaportuDobowego")
                            + " pominięty: brak kasy drukarki " + printerNo + " w bazie wykazowej");
                    continue;
                }
                FiscalDailyReport dailyReport = new FiscalDailyReport(report);
                dailyReport.setKasaId(lookup.lookupId(pos.getRef("PrinterId")));
                dailyReport.save(false, receiptConn, false);
                logger.log(Level.INFO, "Zapisano raport dobowy nr " + report.getString("NrRaportuDobowego")
                        + " drukarki " + printerNo + " (kasa " + pos.getString("Name") + ")");
            }
        } finally {
            receiptConn.close();
            listConn.close();
        }
    }

    private static DbConnection connect(DatabaseConfig config) throws ClassNotFoundException {
        Class.forName(config.drivers);
        return new ConnectionFactory(config.connectString, config.userName, config.password).getConnection();
    }
}
