/*
 * Reads, deletes and inserts the payment rows of a receipt in ParPlatn. The key is ParId plus
 * FormaId, so each receipt has at most one row per payment form.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Zapłata paragonu formą płatności (tabela ParPlatn: ParId, FormaId - forma płatności kasy, Kwota - należność,
 * Reszta, Saldo - kwota po odjęciu reszty).
 */
class ParagonPayment extends TableEntity {

    ParagonPayment() {
        this(null);
    }

    ParagonPayment(DataRecord record) {
        super("ParPlatn", new String[] {"ParId", "FormaId"}, false, record);
    }

    /** Zapłaty paragonu parId. */
    static ArrayList loadByParId(DbConnection db, int parId, boolean close) {
        ArrayList list = new ArrayList();
        // Rows are ordered by FormaId, so the returned list follows payment-form order. A receipt
        // with no payments yields an empty list, not null.
        ResultCursor rows = select(db, "select * from ParPlatn where ParId = :dParId order by FormaId", close, "dParId", parId);
        while (rows.next()) {
            list.add(new ParagonPayment(rows.current()));
        }
        rows.close();
        return list;
    }

    /**
     * Deletes only the single row for this receipt and payment form; the receipt's other payment
     * rows stay in place.
     */
    static void delete(DbConnection db, int parId, int payTypeId, boolean close) {
        exec(db, "delete from ParPlatn where ParId = :dParId and FormaId = :dFormaId", close, "dParId", parId, "dFormaId", payTypeId);
    }

    /**
     * A missing ParId reads as 0 instead of null, and getPayTypeId does the same for FormaId.
     */
    int getParId() { return intOf("ParId", 0); }
    void setParId(int parId) { set("ParId", Integer.valueOf(parId)); }
    int getPayTypeId() { return intOf("FormaId", 0); }
    void setPayTypeId(int payTypeId) { set("FormaId", Integer.valueOf(payTypeId)); }
    void setDue(Money due) { set("Kwota", due); }
    void setChange(Money change) { set("Reszta", change); }
    void setBalance(Money balance) { set("Saldo", balance); }

    void insert(DbConnection db) {
        save(false, db, false);
    }
}
