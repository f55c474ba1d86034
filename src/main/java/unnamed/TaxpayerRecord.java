/*
 * Wraps rows of DokDodKth, identified by DokId and Znaczenie, with a lookup by both columns and
 * typed accessors over the underlying record.
 */
package unnamed;

// Dodatkowy kontrahent dokumentu; Znaczenie 1 - płatnik (tabela DokDodKth).
public class TaxpayerRecord extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("DokDodKth", conn, release);
    }

    public TaxpayerRecord() {
        this(null);
    }

    public TaxpayerRecord(DataRecord record) {
        super("DokDodKth", new String[] {"DokId", "Znaczenie"}, false, record);
    }

    public static TaxpayerRecord findByDocIdAndType(int docId, int kind, DbConnection conn, boolean close) {
        // Yields null when no row has this document id and kind.
        DataRecord r = first(conn, "select * from DokDodKth where DokId = :dDokId and Znaczenie = :dZnaczenie", close, "dDokId", docId, "dZnaczenie", kind);
        return r == null ? null : new TaxpayerRecord(r);
    }

    /**
     * A missing Znaczenie or KontrId value reads as 0.
     */
    public int getKind() { return intOf("Znaczenie", 0); }
    public void setKind(int v) { set("Znaczenie", Integer.valueOf(v)); }
    /**
     * Writes KontrId, the column that getContractorId reads back.
     */
    public void setExternalId(int contractorId) { set("KontrId", Integer.valueOf(contractorId)); }
    public void setDocId(int docId) { set("DokId", Integer.valueOf(docId)); }
    public int getContractorId() { return intOf("KontrId", 0); }
}
