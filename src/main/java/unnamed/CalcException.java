package unnamed;

/** Błąd obliczenia wartości (np. brak stawki VAT). */
public class CalcException extends RuntimeException {

    public CalcException(String message) {
        super(message);
    }
}
