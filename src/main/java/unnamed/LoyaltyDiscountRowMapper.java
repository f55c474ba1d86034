package unnamed;

// Rabat typu karty lojalnościowej z Konfig (ParNazwa TypKarty<numer>).
class LoyaltyDiscountRowMapper extends CashDiscountRowMapper {

    LoyaltyDiscountRowMapper(boolean loyal) {
        super(loyal, "TypKarty");
    }
}
