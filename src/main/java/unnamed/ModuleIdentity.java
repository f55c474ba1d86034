/*
 * Identifies a monitoring module to code that uses AppIdentifier. It exposes only the number and a
 * fixed kind, and the other fields appear only in the text form.
 */
package unnamed;

/**
 * Identyfikator modułu monitorowania: numer, skrót, nazwa i nazwa wyświetlana (z zasobów).
 */
class ModuleIdentity implements AppIdentifier {

    private final int id;
    private final String code;
    private final String name;
    private final String displayName;

    ModuleIdentity(int id, String code, String name, String displayName) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public IdentifierKind getType() {
        // Always returns ModuleType, whatever values the module was built with.
        return IdentifierKind.ModuleType;
    }

    @Override
    public String toString() {
        // For example, code AB, name Kasa and display name Kasowa give "AB Kasa (Kasowa)".
        return code + " " + name + " (" + displayName + ")";
    }
}
