package unnamed;

// Replikacja wzorców receptur zbiorczych.
public enum BulkPatternMode {
    NieZdefiniowana, Nie, Tak, TakBlokowacWzorceNaSklepie
}
