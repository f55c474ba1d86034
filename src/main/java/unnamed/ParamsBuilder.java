package unnamed;

/**
 * Opis rekordu pliku wymiany: rodzaj rekordu z pliku sklepu i nagłówek rekordu pliku odpowiedzi.
 */
public class ParamsBuilder {

    private ParamsBuilder() {
    }

    /** Rodzaj rekordu wg pola Description; nieznany rodzaj - plik nie jest plikiem danych sklepu. */
    public static MessageType messageType(String description) {
        for (MessageType type : MessageType.values()) {
            if (type.name().equalsIgnoreCase(description)) {
                return type;
            }
        }
        throw new ExchangeException("Nieznany rodzaj danych w pliku wymiany: " + description);
    }

    /** Pole Description rekordu pliku odpowiedzi (XML). */
    public static String build(DocType type) {
        return "<" + ReportBase.DESCRIPTION + ">" + type.name() + "</" + ReportBase.DESCRIPTION + ">";
    }
}
