package unnamed;

// Rodzaj aplikacji rejestrowanej w bazie.
public enum AppKind {
    JPcmRepl(1);

    private final int code;

    AppKind(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
