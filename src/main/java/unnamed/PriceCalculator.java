package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Ceny towaru: cena detaliczna w sklepie kasy i cena magazynowa po przyjęciu (średnia ważona).
 */
class PriceCalculator {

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
