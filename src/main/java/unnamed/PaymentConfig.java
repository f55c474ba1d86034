package unnamed;

// Ustawienie formy płatności dla POS: rodzaj płatności (1 - przesyłana do POS).
public class PaymentConfig {

    /**
     * This may be null, and getPayType returns it unchanged.
     */
    private final Integer payType;

    public PaymentConfig(Integer payType) {
        this.payType = payType;
    }

    public Integer getPayType() {
        return payType;
    }
}
