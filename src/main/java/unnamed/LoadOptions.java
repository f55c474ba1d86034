package unnamed;

/**
 * Zakres odczytu towarów dla kasy (TowarDao): magazyn i kasa sesji, ceny sklepu, przydział asortymentów do kasy.
 */
class LoadOptions {

    /** tylko zmiany istotne (ZmianaIstotna, ZmianaTylkoCen) */
    boolean tylkoZmianyIstotne = false;
    /** przydział asortymentów jako kolumna Przydzial zamiast warunku */
    boolean przydzialJakoKolumna = false;
    /** tylko asortymenty przydzielone do kasy (tabela Przydzial) */
    boolean przydzial = false;
    int kasaId = -1;
    int magId = -1;
    /** magazyn centralny (stan StanMagCentr), 0 - bez niego */
    int magIdCentr = 0;
    /** ceny sklepu (SklepFlagi) sklepu sklepId */
    boolean sklep = false;
    int sklepId = 0;
    /** ceny kraju (TowKraj), 0 - bez nich */
    int krajId = 0;
    boolean fetchPowiazanie = false;
    boolean fetchCenaDet = false;
    boolean wysylacTylkoTowaryZCku = false;
    boolean extendedLoad = false;
    boolean odczytFlagZIndeks1 = false;
    /** ceny z notatki StareCeny towaru zamiast bieżących (bufor CustomerProductBuffer2) */
    boolean useOldPrices = false;
    /** towar z notatką Emperia 'Z...' aktywny tylko przy dodatnim stanie magazynu */
    boolean checkEmperiaStock = false;
    /** towar do usunięcia z kasy (UkrycNaKasie) zostaje aktywny */
    boolean keepRemovedActive = false;
}
