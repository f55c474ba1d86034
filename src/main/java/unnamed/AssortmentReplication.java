package unnamed;

// Sposób przypisania asortymentu towarom replikowanym ze sklepu.
public enum AssortmentReplication {
    NoweTowaryZawszeDoDomyslnegoAsortymentu, NoweTowaryZnajdzAsortymentLubWezDomyslny, NoweTowaryZnajdzAsortymentLubDodajBrakujacy, WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy
}
