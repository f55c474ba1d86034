package unnamed;

/**
 * Kategoria wpisu dziennika zdarzeń użytkownika
 */
enum LogTag {
    DEFAULT
}
