package unnamed;

/**
 * Domyślne ustawienia bezpieczeństwa serwera: klucz haseł w konfiguracji i słownik identyfikatorów.
 */
public class SecurityDefaults {

    /** Klucz, którym są zaszyfrowane hasła certyfikatów w konfiguracji ([Authorization]). */
    public static final String PASSWORD_KEY = "Scserver";

    private SecurityDefaults() {
    }

    public static DictionaryLookup createSecurityConfig() {
        return AppContext.getDictionaryLookup();
    }
}
