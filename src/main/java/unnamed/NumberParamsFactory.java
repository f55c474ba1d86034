package unnamed;

// Nowe dane do numeru dokumentu.
public class NumberParamsFactory {

    public static NumberParams create() {
        return new NumberParams();
    }
}
