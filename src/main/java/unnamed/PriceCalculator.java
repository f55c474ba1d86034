package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Ceny towaru: cena detaliczna w sklepie kasy i cena magazynowa po przyjęciu (średnia ważona).
 */
class PriceCalculator {

    /** Stawka VAT jako ułamek (np. 0.23); skipped - wartość bez podatku (zwolniona). */
    private Money rate = null;
    private boolean skipped = false;

    void setRate(Money rate) {
        this.rate = rate;
    }

    void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    /** Cena netto z ceny brutto: brutto / (1 + stawka), do grosza; bez podatku - cena bez zmian. */
    Money calculate(Money gross) {
        if (skipped) {
            return gross;
        }
        if (rate == null) {
            throw new CalcException("Brak stawki VAT do obliczenia ceny netto");
        }
        return gross.divide(Money.ONE.add(rate), 2);
    }

    /**
     * Cena detaliczna towaru w sklepie kasy o numerze registerNumber (cena narzucona sklepowi, a bez niej cena
     * towaru); zero, gdy towaru nie ma.
     */
    static Money findCena(int towId, int registerNumber, DbConnection conn, boolean close) {
        DataRecord r = TableEntity.first(conn, "select coalesce((select SF.NarzCenaDet from SklepFlagi SF join Sklep S on (S.SklepId = SF.SklepId)"
                + " join Kasa K on (K.MagId = S.MagId) where SF.TowId = T.TowId and K.Numer = :dNumer limit 1), T.CenaDet) as Cena"
                + " from Towar T where T.TowId = :dTowId", close, "dTowId", towId, "dNumer", registerNumber);
        return r == null || r.getDecimal("Cena") == null ? Money.ZERO : Money.of(r.getDecimal("Cena"));
    }

    /** Cena magazynowa po przyjęciu ilości quantity w cenie zakupu: średnia ważona stanu i dostawy. */
    static Money computeCenaMag(Money stockPrice, Money stock, Money purchasePrice, Money quantity) {
        BigDecimal total = stock.toBigDecimal().add(quantity.toBigDecimal());
        if (total.signum() <= 0 || stock.toBigDecimal().signum() < 0) {
            return purchasePrice;
        }
        BigDecimal value = stockPrice.toBigDecimal().multiply(stock.toBigDecimal())
                .add(purchasePrice.toBigDecimal().multiply(quantity.toBigDecimal()));
        return Money.of(value.divide(total, 4, RoundingMode.HALF_UP));
    }
}
