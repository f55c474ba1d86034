package unnamed;

/**
 * Rodzaj zapisywanego dokumentu: typ dokumentu PC-Market (Dok.TypDok), kierunek zmiany stanu magazynu
 * (1 - przychód, -1 - rozchód, 0 - bez zmiany) i domyślny status pozycji.
 */
interface DocumentContext2 {

    int getCode();

    int getStockSign();

    int getItemStatus();
}
