package unnamed;

/**
 * Wiersz towaru (tabela Towar) ze wszystkimi kolumnami, jak w bazie.
 */
class TowarRowMapper implements QueryOptions {
}
