package unnamed;

import java.util.HashMap;

/**
 * Uprawnienie użytkownika (tabela Uprawnienie: UzId, Rodzaj, Jest): rodzaj i jego wartość
 * (np. rodzaj 2000 - magazyn przypisany użytkownikowi).
 */
class ReceiptPaymentEntry extends TableEntity {

    ReceiptPaymentEntry(DataRecord record) {
        super("Uprawnienie", new String[] {"UzId", "Rodzaj"}, false, record);
    }

    /** Uprawnienia użytkownika wg rodzaju. */
    static HashMap<Integer, ReceiptPaymentEntry> loadEntries(DbConnection conn, int userId, boolean close) {
        HashMap<Integer, ReceiptPaymentEntry> entries = new HashMap<Integer, ReceiptPaymentEntry>();
        ResultCursor rows = select(conn, "select * from Uprawnienie where UzId = :dUzId order by Rodzaj", close, "dUzId", userId);
        while (rows.next()) {
            ReceiptPaymentEntry entry = new ReceiptPaymentEntry(rows.current());
            entries.put(entry.getKind(), entry);
        }
        rows.close();
        return entries;
    }

    Integer getKind() { return intOf("Rodzaj"); }

    Integer getValue() { return intOf("Jest"); }
}
