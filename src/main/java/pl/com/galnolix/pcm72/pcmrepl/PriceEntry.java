package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.Money;

// Stan towaru do przeceny w jednym magazynie: cena magazynowa i ilość.
class PriceEntry {

    Integer warehouseId;
    Money warehousePrice;
    Money quantity;
}
