package unnamed;

// Które stany magazynu wchodzą na dokument przeceny (parametr PrzecenyTylkoStanyDodatnie).
public enum StockFilter {
    Nieujemne, TylkoDodatnie, Wszystkie
}
