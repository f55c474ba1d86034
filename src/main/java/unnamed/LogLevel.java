package unnamed;

/**
 * Rodzaj wpisu dziennika zdarzeń użytkownika
 */
enum LogLevel {
    INFO,
    ERROR,
    QUESTION
}
