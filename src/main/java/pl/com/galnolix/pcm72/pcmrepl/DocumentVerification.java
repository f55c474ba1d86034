/*
 * Checks a shop's documents against the database and keeps per-shop verification settings in
 * config section JPcmRepl_WeryfikacjaDok. findChangedDocuments re-reads each given document's
 * position count, breakdown count and breakdown Netto sum, and returns the documents that differ
 * or are missing. isShopActive, getLastDocId and setLastDocId use the keys Sklep_<shopId>_Aktywny
 * and Sklep_<shopId>_OstDokId. Each method opens its own connection from the factory and closes it
 * in finally.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;

import unnamed.ConfigReader;
import unnamed.ConnectionFactory;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.QueryOptions;
import unnamed.ResultCursor;

public class DocumentVerification {
  /**
   * Returns an array of records with one entry per changed document. When any figure differs, the
   * entry is the summary rebuilt from the database row. When this shop has no such SklepDok row,
   * the entry is the caller's summary. Example: the input says PozDokIlosc 3 and the query counts
   * 4 SklepPozDok rows, so the database summary with 4 is returned.
   */
  static DataRecordList findChangedDocuments(ConnectionFactory connectionFactory, int shopId, DataRecordList dokList)
      throws Exception {
    DbConnection conn = null;
    ArrayList<DocumentSummary> retVal = new ArrayList();
    ArrayList<DocumentSummary> resList = new ArrayList();
    try {
      DataRecord dokRec;
      DocumentSummary docSum;
      conn = connectionFactory.openConnection();

      // All inputs are converted before any query runs, so if fromRecord throws on a record the
      // database has not been touched yet.
      for (int iVal = 0; iVal < dokList.size(); iVal++) {
        dokRec = (DataRecord) dokList.get(iVal);

        docSum = DocumentSummary.fromRecord(dokRec);
        resList.add(docSum);
      }

      int iVal = 0;
      while (iVal < resList.size()) {
        DocumentSummary dsVal = (DocumentSummary) resList.get(iVal);

        ArrayList params = DbUtil.newParams();
        String sql = "select (select count(*) from SklepPozDok SPD where SPD.SklepId=SD.SklepId and SPD.SklepDokId=SD.SklepDokId) as PozDokIlosc,";
        sql = sql + "(select sum(Netto) from SklepRozbicieDok SRD where SRD.SklepId=SD.SklepId and SRD.SklepDokId=SD.SklepDokId) as RozbicieDokNetto,";
        sql = sql + "(select count(*) from SklepRozbicieDok SRD where SRD.SklepId=SD.SklepId and SRD.SklepDokId=SD.SklepDokId) as RozbicieDokIlosc,";
        // The column aliases give the database row the same shape as an input record, so
        // fromRecord can build a comparable summary.
        sql = sql + "SD.SklepDokId as DokId, SD.TypDok from SklepDok SD where SD.SklepId=:dSklepId and SD.SklepDokId=:dSklepDokId";
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", dsVal.getDokId()));
        ResultCursor idxRec = DbUtil.query(conn, sql, params,
            (QueryOptions) null, false);
        if (idxRec.next()) {
          docSum = DocumentSummary.fromRecord(idxRec.current());
          // The counts compare as ints, while Netto is compared with compareTo, so only the
          // ordering of the two values matters.
          if ((dsVal.getPozDokIlosc() != docSum.getPozDokIlosc())
              || (dsVal.getRozbicieDokIlosc() != docSum.getRozbicieDokIlosc())
              || (dsVal.getRozbicieDokNetto().compareTo(docSum.getRozbicieDokNetto()) != 0) ) {
            retVal.add(docSum);
          }
        } else {
          // Without a row, the caller's own summary is reported as changed.
          retVal.add(dsVal);
        }
        idxRec.close();
        iVal++;
      }
    }
    catch (Throwable e)
    {
      // Any failure is rethrown as a checked Exception, and no partial result is returned.
      throw new Exception(e.getMessage(), e);
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    JsonArray result = new JsonArray(JsonType.STRUCT);
    for (int i = 0; i < retVal.size(); i++) {
      DocumentSummary docSum = (DocumentSummary) retVal.get(i);
      result.add(docSum.toRecord());
    }
    return result;
  }

  static boolean isShopActive(ConnectionFactory connectionFactory, int shopId) {
    DbConnection conn = null;
    boolean retVal = false;
    try {
      conn = connectionFactory.openConnection();

      ConfigReader cr = ConfigReader.read(conn, "JPcmRepl_WeryfikacjaDok",
          "Sklep_" + Integer.toString(shopId) + "_Aktywny", true);
      // Any non-empty value except "0" counts as active. An empty value, or any exception while
      // connecting or reading, leaves the result false.
      retVal = ((!cr.getValue().isEmpty()) && (!cr.getValue().equalsIgnoreCase("0")));
    } catch (Throwable e) {
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
    return retVal;
  }

  static int getLastDocId(ConnectionFactory connectionFactory, int shopId) {
    DbConnection conn = null;
    int lastDocId = 0;
    try {
      conn = connectionFactory.openConnection();

      ConfigReader cr = ConfigReader.read(conn, "JPcmRepl_WeryfikacjaDok",
          "Sklep_" + Integer.toString(shopId) + "_OstDokId", false);
      // An empty value gives 0, and a non-numeric value makes parseInt throw, which is swallowed
      // and also gives 0.
      if (cr.getValue().length() > 0)
        lastDocId = Integer.parseInt(cr.getValue());
    } catch (Throwable e) {
    } finally {
      if (conn != null)
        conn.close();
    }
    return lastDocId;
  }

  /**
   * Writes the key getLastDocId reads. Errors are discarded, so the caller gets no sign that the
   * value was not stored.
   */
  static void setLastDocId(ConnectionFactory connectionFactory, int shopId, int lastDocId) {
    DbConnection conn = null;
    try {
      conn = connectionFactory.openConnection();

      ConfigReader cr = new ConfigReader();
      cr.setSection("JPcmRepl_WeryfikacjaDok");
      cr.setKey("Sklep_" + Integer.toString(shopId) + "_OstDokId");
      cr.setValue(Integer.toString(lastDocId));
      cr.save(true, conn, false);
    } catch (Throwable e) {
    } finally {
      if (conn != null)
        conn.close();
    }
  }
}
