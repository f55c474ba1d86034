/*
 * Static database helpers. findLatestDocument reads Data and KolejnyWDniu of the latest active
 * TypDok 14 document, and saveVerifiedDocId stores a document id in configuration. loadDocuments
 * returns DocumentSummary objects for documents after a given id. Each call opens its own
 * connection from the factory and closes it in finally. Any failure is wrapped in a new Exception
 * carrying the original message and cause.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;

import lombok.SneakyThrows;
import unnamed.ConfigReader;
import unnamed.ConnectionFactory;
import unnamed.DataRecord;
import unnamed.DateTimeValue;
import unnamed.DbConnection;
import unnamed.DbType;
import unnamed.DbUtil;
import unnamed.QueryOptions;
import unnamed.ResultCursor;

public class DocumentQueries {

    /**
     * SneakyThrows lets the wrapped checked exception escape without a throws clause.
     */
    @SneakyThrows
    public static DataRecord findLatestDocument(ConnectionFactory connectionFactory) {
        DbConnection conn = null;
        try {
            conn = connectionFactory.getConnection();
            // sprawdŸ ile jest magazynów
            DataRecord ilmag = DbUtil.selectRecord(conn, "select count(MagId) as ilmag from Magazyn", DbUtil.newParams(), null, false);
            // Stays 0 when the count record or its value is null, which keeps the default
            // descending query.
            int magCnt = 0;
            if (ilmag != null) {
                if (ilmag.getValue("ilmag")!=null)
                  magCnt = ilmag.getInt("ilmag");
            }
            // pobierz datê i KolejnyWDniu ost. aktywnego dokumentu
            String sSQL = DbUtil.limitRows(conn, 1, "select Data, KolejnyWDniu from Dok where TypDok=14 and Aktywny=1 order by Data desc, KolejnyWDniu desc");
            // With more than one Magazyn row counted, KolejnyWDniu sorts ascending, so the first
            // document of the latest date is taken instead of the last.
            if (magCnt > 1) {
                sSQL = DbUtil.limitRows(conn, 1, "select Data, KolejnyWDniu from Dok where TypDok=14 and Aktywny=1 order by Data desc, KolejnyWDniu asc ");
            }
            DataRecord rs = DbUtil.selectRecord(conn, sSQL, DbUtil.newParams(), null, false);
            // Callers get either null or a record holding both values.
            if (!(rs != null && rs.hasValue("Data") && rs.hasValue("KolejnyWDniu"))) rs = null;

            return rs;
        } catch (Throwable e) {
            Exception h_e = new Exception(e.getMessage(),e);
            throw h_e;
        } finally {
            if (conn != null)
                conn.close();
        }
    }

    /**
     * Writes docId as text, so 1234 is stored as "1234", under section JPcmRepl_Params, key
     * OstZweryfikowanyDokId, over this call's connection.
     */
    static void saveVerifiedDocId(ConnectionFactory connectionFactory, int docId) throws Exception {
        DbConnection conn = null;
        try {
            conn = connectionFactory.getConnection();
            ConfigReader cfg = new ConfigReader();
            cfg.setSection("JPcmRepl_Params");
            cfg.setKey("OstZweryfikowanyDokId");
            cfg.setValue(Integer.toString(docId));
            cfg.save(true, conn, false);
        } catch (Throwable e) {
          Exception h_e = new Exception(e.getMessage(),e);
          throw h_e;
        } finally {
            if (conn != null)
                conn.close();
        }
    }

    static ArrayList loadDocuments(ConnectionFactory connectionFactory, int docId, DateTimeValue docData, int docKolejny, int docIlosc) throws Exception {
        ArrayList retval = new ArrayList();
        DbConnection conn = null;
        try {
            ArrayList params = DbUtil.newParams();
            String kolumny = "(select count(*) from PozDok PD where PD.DokId=D.DokId) as PozDokIlosc"+","+
                                            "(select sum(Netto) from RozbicieDok RD where RD.DokId=D.DokId) as RozbicieDokNetto"+","+
                                            "(select count(*) from RozbicieDok RD where RD.DokId=D.DokId) as RozbicieDokIlosc";
            String warunek = "";
            // Without a date, only DokId limits the rows. With one, a row must also come later:
            // for date D and KolejnyWDniu 5, rows on D need KolejnyWDniu 6 or more, and rows on
            // later dates all pass.
            if (docData != null) {
                warunek = "and (D.Data>:dDataBo or (D.Data=:dDataBo1 and D.KolejnyWDniu>:dKolejnyWDniuBo))";
                // The date is bound under two names because the condition references it twice.
                params.add(DbUtil.param("dDataBo", docData));
                params.add(DbUtil.param("dDataBo1", docData));
                params.add(DbUtil.param("dKolejnyWDniuBo", docKolejny));
            }
            String Z = "D.DokId, D.TypDok from Dok D where D.DokId>:dDokId "+warunek+" order by D.DokId";
            conn = connectionFactory.getConnection();
            // Row-limit syntax differs: TOP by default, LIMIT for MySQL and PostgreSQL, where
            // docIlosc 50 appends limit 50 after order by D.DokId.
            String sSQL = "select top "+Integer.toString(docIlosc)+ kolumny+","+ Z;
            if (conn.getDbType()==DbType.MYSQL || conn.getDbType()==DbType.POSTGRESQL)
              sSQL = "select "+ kolumny+","+ Z+" limit "+Integer.toString(docIlosc);
            params.add(DbUtil.param("dDokId",docId));
            ResultCursor rs = DbUtil.openCursor(conn, sSQL, params, (QueryOptions) null, false);
            while (rs.next()) {
                DataRecord r = rs.getRecord();
                DocumentSummary doc = DocumentSummary.fromRecord(r);
                retval.add(doc);
            }
            rs.close();
        } catch (Throwable e) {
            Exception h_e = new Exception(e.getMessage(),e);
            throw h_e;
        } finally {
            if (conn != null)
                conn.close();
        }
        return retval;
    }

};
