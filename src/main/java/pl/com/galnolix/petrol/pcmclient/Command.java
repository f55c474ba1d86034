package pl.com.galnolix.petrol.pcmclient;

/**
 * Tryb pracy programu
 */
enum Command {

    /**
     * Totalizery, domyślna operacja
     */
    TOT,
    /**
     * Programowanie gęstości
     */
    PRGDENSITY,
    /**
     * Programowanie ceny
     */
    PRGPRICE,
    /**
     * Programowanie pylonów
     */
    PRGPYLON;
}
