package unnamed;

/** Rodzaj danych wymiany z kursami: paragony albo zwroty (lista kursów w rekordzie wymiany). */
enum DataExchangeKind {
    DataExchange_Receipt("Receipt"),
    DataExchange_Refund("Refund");

    final String listName;

    DataExchangeKind(String listName) {
        this.listName = listName;
    }
}
