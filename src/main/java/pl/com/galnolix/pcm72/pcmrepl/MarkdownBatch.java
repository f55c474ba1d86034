package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;

import unnamed.DocumentItem;
import unnamed.Money;
import unnamed.PriceLine;
import unnamed.ReceiptHeader;

// Dokument przeceny jednego magazynu w budowie: nagłówek, liczba pozycji i pozycje z wartościami zmiany ceny.
class MarkdownBatch {

    int itemCount;
    ReceiptHeader header;
    private final ArrayList<PriceLine> items = new ArrayList<PriceLine>();

    /** Pozycja przeceny; jej wartość sprzedaży w nowej cenie dochodzi do sum sprzedaży nagłówka. */
    void addItem(DocumentItem item, int vatFromValue, int taxFromGross) {
        PriceLine line = new PriceLine(item, vatFromValue == 1, taxFromGross == 1);
        items.add(line);
        header.setSellNet(add(header.getSellNet(), line.getSellNet()));
        header.setSellVat(add(header.getSellVat(), line.getSellVat()));
    }

    private static Money add(Money sum, Money value) {
        return sum == null ? value : sum.add(value);
    }

    PriceLine[] getItems() {
        return items.toArray(new PriceLine[0]);
    }
}
