package unnamed;

// Wiersze Regula bez przekształcenia.
class RegulaMapper implements QueryOptions {
}
