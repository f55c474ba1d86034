package unnamed;

/**
 * Pomiar czasu trwania (np. ładowania bufora): start, stop i odczyt godzin, minut, sekund.
 */
class Stopwatch {

    private long started = 0;
    private long elapsed = 0;

    void start() {
        started = System.currentTimeMillis();
    }

    void stop() {
        elapsed = System.currentTimeMillis() - started;
    }

    long getHours() {
        return elapsed / 3600000;
    }

    long getMinutes() {
        return elapsed / 60000 % 60;
    }

    long getSeconds() {
        return elapsed / 1000 % 60;
    }
}
