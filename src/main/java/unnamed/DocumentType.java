package unnamed;

/**
 * Rodzaj dokumentu zapisywanego przez kasę w bazie Konsoli (StockDbController.saveDocument):
 * kod (DocumentType w dokumencie kasy) jest zarazem typem dokumentu (Dok.TypDok) w bazie Konsoli.
 */
enum DocumentType {
    edtZamowienieWewnetrzne(50, "ZW"),
    edtZamowienieZewnetrzne(49, "ZZ");

    final int code;
    final String prefix;

    DocumentType(int code, String prefix) {
        this.code = code;
        this.prefix = prefix;
    }
}
