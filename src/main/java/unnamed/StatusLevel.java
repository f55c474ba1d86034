package unnamed;

/**
 * Stan kafelka (kolory palety): poprawny, błąd, źle skonfigurowany
 */
enum StatusLevel {
    OK,
    ERROR,
    MISSCONFIGURED
}
