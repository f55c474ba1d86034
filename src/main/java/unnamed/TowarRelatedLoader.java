/*
 * Adjusts product detail rows sent to a POS, building on DetailSet column and row mapping. In
 * only-with-CKU mode, a product with no usable CKU is marked inactive. In allocation-as-column
 * mode, an extra integer column is declared and a 0/1 flag is appended to every row.
 */
package unnamed;

/**
 * Wiersze towarów dla kasy ze szczegółami (kody dodatkowe, opakowania): towar bez CKU przy wysyłaniu tylko towarów
 * z CKU jest nieaktywny; przydział asortymentu do kasy jako kolumna Przydzielony.
 */
class TowarRelatedLoader extends DetailSet {

    private final boolean przydzialJakoKolumna;
    private final boolean wysylacTylkoTowaryZCku;

    TowarRelatedLoader(DbConnection conn, boolean fetchPowiazanie, int magId, boolean fetchCenaDet, boolean przydzialJakoKolumna,
            boolean wysylacTylkoTowaryZCku, boolean extendedLoad, boolean odczytFlagZIndeks1) {
        this.przydzialJakoKolumna = przydzialJakoKolumna;
        this.wysylacTylkoTowaryZCku = wysylacTylkoTowaryZCku;
    }

    @Override
    public ColumnMap mapColumns(ColumnMap columns) {
        ColumnMap result = super.mapColumns(columns);
        if (przydzialJakoKolumna) {
            // The declared column takes the next free index, which matches the value mapRow
            // appends at the end of each row.
            result.put("Przydzielony", new ColumnDef(nextIndex(result), JsonType.INTEGER));
        }
        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] row) {
        Object[] result = super.mapRow(columns, row);
        ColumnDef cku = columns.find("CKU");
        ColumnDef active = columns.find("Aktywny");
        // The CKU is read from the source row and Aktywny is written to the mapped row; a missing
        // column, null or blank CKU (for example "  ") sets Aktywny to 0.
        if (wysylacTylkoTowaryZCku && active != null
                && (cku == null || row[cku.getIndex()] == null || row[cku.getIndex()].toString().trim().isEmpty())) {
            result[active.getIndex()] = Integer.valueOf(0);
        }
        if (przydzialJakoKolumna) {
            ColumnDef allocated = columns.find("Przydzial");
            Object[] extended = new Object[result.length + 1];
            System.arraycopy(result, 0, extended, 0, result.length);
            // Evaluates to 1 only when the Przydzial column exists and its value is not null,
            // otherwise 0.
            extended[result.length] = Integer.valueOf(allocated != null && row[allocated.getIndex()] != null ? 1 : 0);
            result = extended;
        }
        return result;
    }
}
