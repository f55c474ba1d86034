package unnamed;

/**
 * Stan pistoletu: totalizery. Metody hasX mówią, czy sterownik podał wartość X.
 */
public interface HoseStatus {

    String getCode();

    Money getTotalQuantity();

    Money getSaleQuantity();

    /** Czy nie udało się wyzerować sprzedaży (odczyt z zerowaniem). */
    boolean isClearSaleFailed();

    boolean hasTotalQuantity();

    boolean hasSaleQuantity();
}
