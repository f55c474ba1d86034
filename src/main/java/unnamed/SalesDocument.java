package unnamed;

import java.util.ArrayList;

/**
 * Dokument zbudowany z dokumentu kasy przez ReceiptDocumentWriter: nagłówek, klucz dokumentu kasy (tekst 16),
 * pozostałe teksty, pozycje (SalesItem), kontrahent, magazyn, kasa i numer systemowy dokumentu kasy.
 */
public class SalesDocument {

    ReceiptHeader header = new ReceiptHeader();
    DocumentAttribute attribute = null;
    ArrayList attributes = new ArrayList();
    ArrayList items = new ArrayList();
    Integer customerId = null;
    String documentNumber = null;
    Integer storeId = null;
    Integer cashRegisterId = null;
    String cashRegister = null;
    Integer systemNumber = null;
}
