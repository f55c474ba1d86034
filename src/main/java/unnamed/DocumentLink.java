package unnamed;

import java.util.ArrayList;

// Rozliczenie dokumentu innym dokumentem (tabela Rozlicza).
public class DocumentLink extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Rozlicza", conn, release);
    }

    public DocumentLink() {
        this(null);
    }

    public DocumentLink(DataRecord record) {
        super("Rozlicza", new String[] {"DokId", "RozliczanyDokId"}, false, record);
    }

    /** Dokumenty rozliczające dany dokument. */
    public static ArrayList listFor(int docId, DbConnection conn, boolean close) {
        ResultCursor c = select(conn, "select * from Rozlicza where RozliczanyDokId = :dDokId order by DokId", close, "dDokId", docId);
        ArrayList list = new ArrayList();
        while (c.next()) {
            list.add(new DocumentLink(c.getRecord()));
        }
        return list;
    }

    public Integer getDocumentId() { return intOf("DokId"); }
    public Money getAmount() { return moneyOf("Kwota"); }
}
