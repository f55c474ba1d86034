/*
 * Maps rows of the DokKontr table, keyed by DokId, to a TableEntity. findByDocId runs a single-row
 * query bound to the document id and returns null when no row exists; findById and load delegate
 * to it unchanged.
 */
package unnamed;

/** Kontrahent dokumentu (tabela DokKontr). */
class Company extends TableEntity {

    Company() {
        this(null);
    }

    Company(DataRecord record) {
        super("DokKontr", new String[] {"DokId"}, false, record);
    }

    static Company findByDocId(DbConnection conn, int docId, boolean close) {
        DataRecord r = first(conn, "select * from DokKontr where DokId = :dDokId", close, "dDokId", docId);
        return r == null ? null : new Company(r);
    }

    static Company findById(DbConnection conn, int docId, boolean close) { return findByDocId(conn, docId, close); }
    static Company load(DbConnection conn, int docId, boolean close) { return findByDocId(conn, docId, close); }

    Integer getId() { return intOf("DokId"); }
    void setDocId(int docId) { set("DokId", Integer.valueOf(docId)); }
    void setContractorId(int contractorId) { set("KontrId", Integer.valueOf(contractorId)); }
    /** Sklep kontrahenta (sklep jest kontrahentem o identyfikatorze SklepId). */
    int getShopId() { return intOf("KontrId", 0); }
    /**
     * Unlike getShopId, which falls back to 0, this returns intOf's result for KontrId without a
     * fallback value.
     */
    Integer getContractorId() { return intOf("KontrId"); }
}
