package unnamed;

/** Tekst pozycji (znaczenie 11) z odwołaniem do pozycji paragonu, do której wystawiono dokument. */
class ReceiptTextBuilder {

    /** Pozycja paragonu z tabeli table (D - dokument, P - paragon): dokument;pozycja;numer;dzień;stanowisko;kasa;pozycja kasy. */
    static String buildReceiptRef(String table, String externalId, String externalItemId, String number, String day, Integer station,
            Integer register, Integer receiptItemId) {
        return table + ";" + text(externalId) + ";" + text(externalItemId) + ";" + text(number) + ";" + text(day) + ";" + text(station) + ";"
                + text(register) + ";" + text(receiptItemId);
    }

    /** Pozycja paragonu znana tylko z kasy (O): numer;dzień;stanowisko;kasa;pozycja kasy. */
    static String buildOriginalReceiptRef(String number, String day, Integer station, Integer register, Integer receiptItemId) {
        return "O;" + text(number) + ";" + text(day) + ";" + text(station) + ";" + text(register) + ";" + text(receiptItemId);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
