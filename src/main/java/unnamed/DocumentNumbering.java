package unnamed;

/**
 * Numeracja dokumentów zapisywanych w bazie (ConnectionFactory.getNumbering): numer "prefiks/terminal/DokId".
 */
public class DocumentNumbering {

    public String next(DocumentType type, int terminalId, int docId) {
        return type.prefix + "/" + terminalId + "/" + docId;
    }
}
