package unnamed;

/** Klucz dokumentu kasy w tekście dokumentu 16: rodzaj;numer kasy;numer systemowy;czas (ms)[;numer sklepu]. */
class ExchangeKeyFactory {

    static String worker(DocumentKind kind, int registerNumber, int systemNumber, int storeNumber, DateTimeValue time) {
        return FlagRecorder.code(kind) + ";" + registerNumber + ";" + systemNumber + ";" + time.toDate().getTime()
                + (storeNumber != 0 ? ";" + storeNumber : "");
    }
}
