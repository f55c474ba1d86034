package unnamed;

/**
 * Przydział asortymentu do kasy (wiersz tabeli Przydzial).
 */
class AsortKey {

    private final Integer asId;
    private final Integer przydzialId;

    AsortKey(DataRecord przydzial) {
        asId = przydzial.getInteger("AsId");
        przydzialId = przydzial.getInteger("KasaId");
    }

    Integer getAsId() {
        return asId;
    }

    /** Kasa, której przydzielono asortyment. */
    Integer getPrzydzialId() {
        return przydzialId;
    }
}
