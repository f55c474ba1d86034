package unnamed;

/**
 * Dokumenty MW i zamówienia kas w bazie Konsoli (StockDbController).
 */
class DocumentQueries {

    static DataRecord getMwInfo(DbConnection conn, DictionaryLookup lookup, int magId, boolean initialized) {
        throw new ServiceException("Nieobsługiwana funkcja: getMwInfo");
    }

    static ResultCursor getMwList(DbConnection conn, DictionaryLookup lookup, int magId, boolean initialized) {
        throw new ServiceException("Nieobsługiwana funkcja: getMwList");
    }

    static DataRecord findDocumentByCode(DbConnection conn, String code, DictionaryLookup lookup) {
        throw new ServiceException("Nieobsługiwana funkcja: findDocumentByCode");
    }

    static DateTimeValue getLastDocumentDate(DbConnection conn, int magId, String docKind) {
        throw new ServiceException("Nieobsługiwana funkcja: getLastDocumentDate");
    }

    static void saveMwDocument(DbConnection conn, int magId, DateTimeValue period, String docKind, boolean update) {
        throw new ServiceException("Nieobsługiwana funkcja: saveMwDocument");
    }

    static DataRecord createDocument(DocumentType type, DbConnection conn, DictionaryLookup lookup, DataRecord rec,
            int terminalId, AppLogger logger) {
        throw new ServiceException("Nieobsługiwana funkcja: createDocument");
    }
}
