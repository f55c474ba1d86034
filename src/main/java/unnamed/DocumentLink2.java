package unnamed;

/** Powiązanie dokumentu z dokumentem poprzednim (tabela Zaleznosc). */
class DocumentLink2 extends TableEntity {

    DocumentLink2() {
        super("Zaleznosc", new String[] {"DokId", "PoprzedniDokId"}, false, null);
    }

    void setDocId(int docId) {
        set("DokId", Integer.valueOf(docId));
    }

    void setPreviousDocId(int docId) {
        set("PoprzedniDokId", Integer.valueOf(docId));
    }

    void setDocumentId(int docId) { setDocId(docId); }
    void setOriginalId(int docId) { setPreviousDocId(docId); }
    /** Dokument następny (ten dokument jest jego poprzednikiem). */
    void setTargetId(int docId) { setDocId(docId); }
    /** Dokument poprzedni. */
    void setSourceId(int docId) { setPreviousDocId(docId); }

    static Integer findPreviousId(int docId, DbConnection conn, boolean close) { return DependencyDao.findPreviousDocId(docId, conn, close); }

    /** byKey: tylko to powiązanie; inaczej wszystkie powiązania dokumentu. */
    void delete(boolean byKey, DbConnection conn, boolean close) {
        exec(conn, "delete from Zaleznosc where DokId = :dDokId" + (byKey ? " and PoprzedniDokId = :dPoprzedniDokId" : ""),
                close, "dDokId", get("DokId"), "dPoprzedniDokId", get("PoprzedniDokId"));
    }
}
