/*
 * An immutable module identity that always reports ModuleType and prints itself after its parent's
 * path.
 */
package unnamed;

/**
 * Identyfikator modułu aplikacji (AppIdentityFactory.create): id, nazwa, wersja, nazwa zewnętrzna, pakiet, rodzic
 */
class ChildIdentity implements AppIdentifier {

	private final int id;
	private final String name;
	private final String version;
	private final String externalName;
	private final String packageName;
	private final AppIdentifier parent;

	ChildIdentity(int id, String name, String version, String externalName, String packageName, AppIdentifier parent) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.externalName = externalName;
		this.packageName = packageName;
		this.parent = parent;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public IdentifierKind getType() {
		return IdentifierKind.ModuleType;
	}

	@Override
	public String toString() {
		// For example, with a parent that prints "App" and fields "Sync", "1.2", "S" and "p", this
		// gives "App/Sync 1.2 (S, p)". Without a parent there is no prefix, and null fields print
		// as "null".
		return (parent == null ? "" : parent + "/") + name + " " + version + " (" + externalName + ", " + packageName + ")";
	}
}
