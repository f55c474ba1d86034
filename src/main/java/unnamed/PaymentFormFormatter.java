package unnamed;

// Opis formy płatności dla POS (Konfig PosPaymentForm): nazwa;reszta;typ;serwis płatniczy.
public class PaymentFormFormatter {

    public static String format(String name, boolean change, Integer type, String paymentService) {
        return name + ";" + (change ? 1 : 0) + ";" + (type == null ? "" : type.toString()) + ";"
                + (paymentService == null ? "" : paymentService);
    }
}
