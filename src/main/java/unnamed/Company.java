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

    Integer getId() { return intOf("DokId"); }
    Integer getContractorId() { return intOf("KontrId"); }
}
