/*
 * Maps Rozlicza rows, keyed by the settling document (DokId) and the settled one
 * (RozliczanyDokId), onto a TableEntity. Static readers walk a cursor in both directions. listFor
 * finds the documents that settle a given one, and findByDocId finds the documents a given one
 * settles. loadPrevious reads Zaleznosc rows renamed to the same two columns, so predecessors also
 * come back as DocumentLink objects. Accessors cover the settlement amount and kind.
 */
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
        // Filters on RozliczanyDokId, the reverse of findByDocId, and orders the results by the
        // settling DokId.
        ResultCursor c = select(conn, "select * from Rozlicza where RozliczanyDokId = :dDokId order by DokId", close, "dDokId", docId);
        ArrayList list = new ArrayList();
        while (c.next()) {
            list.add(new DocumentLink(c.getRecord()));
        }
        return list;
    }

    /** Rozliczenie dokumentu linkedDocId (dokument rozliczający - uzupełniany przy zapisie). */
    public DocumentLink(int linkedDocId) {
        this(null);
        // Only RozliczanyDokId is filled here; DokId stays unset until setDocumentId is called.
        setLinkedDocId(linkedDocId);
    }

    /** Dokumenty rozliczane dokumentem docId. */
    public static ArrayList findByDocId(int docId, DbConnection conn, boolean close) {
        ResultCursor c = select(conn, "select * from Rozlicza where DokId = :dDokId order by RozliczanyDokId", close, "dDokId", docId);
        ArrayList list = new ArrayList();
        while (c.next()) {
            list.add(new DocumentLink(c.getRecord()));
        }
        return list;
    }

    public static ArrayList loadForDocument(int docId, DbConnection conn, boolean close) { return findByDocId(docId, conn, close); }

    /** Pierwszy dokument rozliczany dokumentem docId (lista pusta albo jednoelementowa). */
    public static ArrayList findFirstByDocId(int docId, DbConnection conn, boolean close) {
        ArrayList all = findByDocId(docId, conn, close);
        // Keeps a prefix of length min(1, size): an empty result stays empty, and three links
        // shrink to the one with the lowest RozliczanyDokId.
        return new ArrayList(all.subList(0, Math.min(1, all.size())));
    }

    /** Dokumenty poprzednie dokumentu docId (Zaleznosc) jako rozliczane nim dokumenty. */
    public static ArrayList loadPrevious(int docId, DbConnection conn, boolean close) {
        // Aliasing PoprzedniDokId as RozliczanyDokId lets the usual DocumentLink getters read
        // predecessor rows, even though these rows come from Zaleznosc, not Rozlicza.
        ResultCursor c = select(conn, "select DokId, PoprzedniDokId as RozliczanyDokId from Zaleznosc where DokId = :dDokId order by PoprzedniDokId",
                close, "dDokId", docId);
        ArrayList list = new ArrayList();
        while (c.next()) {
            list.add(new DocumentLink(c.getRecord()));
        }
        return list;
    }

    public Integer getDocumentId() { return intOf("DokId"); }
    public void setDocumentId(int v) { set("DokId", Integer.valueOf(v)); }
    public Integer getLinkedDocId() { return intOf("RozliczanyDokId"); }
    public void setLinkedDocId(int v) { set("RozliczanyDokId", Integer.valueOf(v)); }
    public void setAmount(Money v) { set("Kwota", v); }
    /** Rodzaj rozliczenia: 1 - dokument powiązany, 2 - obrót opakowaniami do faktury. */
    public int getKind() { return intOf("Rodzaj", 0); }
    public void setLinkType(int v) { set("Rodzaj", Integer.valueOf(v)); }
    /**
     * Kwota is read through moneyOf without a default, so it can come back null when unset.
     */
    public Money getAmount() { return moneyOf("Kwota"); }
}
