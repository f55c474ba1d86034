package unnamed;

/**
 * Rodzaj dokumentu zapisywanego przez kasę w bazie Konsoli (StockDbController.saveDocument).
 */
enum DocumentType {
    edtZamowienieWewnetrzne,
    edtZamowienieZewnetrzne
}
