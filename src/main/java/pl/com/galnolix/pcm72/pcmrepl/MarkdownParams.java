package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.MarkdownMode;
import unnamed.StockFilter;

// Parametry dokumentów przeceny z Konfig (PriceMarkdownHelper.readMarkdownParams); bez parametru - pierwsze wartości.
class MarkdownParams {

    int taxFromGross;
    int vatFromValue;
    StockFilter stockFilter = StockFilter.Nieujemne;
    MarkdownMode mode = MarkdownMode.Brak;
}
