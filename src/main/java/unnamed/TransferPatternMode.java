package unnamed;

// Replikacja wzorców przesunięć.
public enum TransferPatternMode {
    NieZdefiniowana, Nie, Tak, TakBlokowacWzorceNaSklepie
}
