/*
 * Summary of one document: DokId, TypDok, the item count from PozDok, and the count and Netto sum
 * from RozbicieDok. fromRecord builds one from a query row, as loadDocuments does. toRecord writes
 * the same field names into a ResultMap, so its output can be read back by fromRecord.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.DataRecord;
import unnamed.DbValues;
import unnamed.Money;
import unnamed.ResultMap;

public class DocumentSummary {
    private int dokId;
    private int centrDokId;
    private int typDok;
    private int pozDokIlosc;
    private int rozbicieDokIlosc;
    private Money rozbicieDokNetto;

    public DocumentSummary() {
        this.dokId = 0;
        this.centrDokId = 0;
        this.typDok = 0;
        this.pozDokIlosc = 0;
        this.rozbicieDokIlosc = 0;
        // Starts at ZERO so getRozbicieDokNetto never returns null.
        this.rozbicieDokNetto = Money.ZERO;
    }

    public int getDokId() {
        return dokId;
    }

    public int getCentrDokId() {
        return centrDokId;
    }

    public int getTypDok() {
        return typDok;
    }

    public int getPozDokIlosc() {
        return pozDokIlosc;
    }

    public int getRozbicieDokIlosc() {
        return rozbicieDokIlosc;
    }

    public Money getRozbicieDokNetto() {
        return rozbicieDokNetto;
    }

    public DataRecord toRecord() {
        ResultMap record = new ResultMap();
        record.put("DokId", Integer.valueOf(this.dokId));
        record.put("CentrDokId", Integer.valueOf(this.centrDokId));
        record.put("TypDok", Integer.valueOf(this.typDok));
        record.put("PozDokIlosc", Integer.valueOf(this.pozDokIlosc));
        record.put("RozbicieDokIlosc", Integer.valueOf(this.rozbicieDokIlosc));
        // Stored as the raw value from getValue, not as a Money object.
        record.put("RozbicieDokNetto", this.rozbicieDokNetto.getValue());
        return record;
    }

    public static DocumentSummary fromRecord(DataRecord record) throws Exception {
        try {
            DocumentSummary retval = new DocumentSummary();
            retval.dokId = DbValues.toInteger(record.getValue("DokId"));
            // CentrDokId is optional and stays 0 when absent, as in rows from loadDocuments, whose
            // query doesn't select it.
            if (record.hasField("CentrDokId"))
              retval.centrDokId = DbValues.toInteger(record.getValue("CentrDokId"));
            retval.typDok = DbValues.toInt(record.getValue("TypDok"));
            retval.pozDokIlosc = DbValues.toInt(record.getValue("PozDokIlosc"));
            retval.rozbicieDokIlosc = DbValues.toInt(record.getValue("RozbicieDokIlosc"));
            // The sum over a document with no RozbicieDok rows is SQL NULL, so the amount stays
            // ZERO next to a count of 0.
            if (record.getValue("RozbicieDokNetto")!=null)
                retval.rozbicieDokNetto = Money.valueOf(record.getNumber("RozbicieDokNetto"));
            return retval;
        } catch (Throwable e) {
          Exception h_e = new Exception(e.getMessage(),e);
          throw h_e;
        }
    }

};
