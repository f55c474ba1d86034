package unnamed;

/**
 * Numer profilu partii towaru (Towar.ObslugaPartii), jak w bazie.
 */
class ObslugaPartiiRowMapper implements QueryOptions {
}
