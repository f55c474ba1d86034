package pl.com.galnolix.petrol.pcmclient;

/**
 * Kody wyniku PCM
 */
enum ResultCode {

    /**
     * Operacja zakończona poprawnie
     */
    OK,
    /**
     * Błędne parametry
     */
    ARGS,
    /**
     * Błąd komunikacji z serverem
     */
    COMMUNICATION,
    /**
     * Problem z plikiem
     */
    FILE,
    /**
     * Błędny kod zbiornika
     */
    BADTANKCODE,
    /**
     * Błąd programowania
     */
    PRGFAULT,;
}
