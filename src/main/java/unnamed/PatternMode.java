package unnamed;

// Replikacja wzorców receptur.
public enum PatternMode {
    /**
     * Declaration order fixes the ordinals, and NieZdefiniowana is ordinal 0.
     */
    NieZdefiniowana, Nie, Tak, TakBlokowacWzorceNaSklepie
}
