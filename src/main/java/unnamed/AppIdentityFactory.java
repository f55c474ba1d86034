package unnamed;

/**
 * Factory for identifier objects.
 * See also: {@link AppIdentifier}, {@link AppIdentity}
 */
public class AppIdentityFactory {

	/**
	 * creates an identifier object with the given parent.
	 */
	public static AppIdentifier create(int id, String name, String version, String externalName, String packageName, AppIdentifier parent) {
		// Always builds a ChildIdentity, whatever parent is passed.
		return new ChildIdentity(id, name, version, externalName, packageName, parent);
	}
	
	/*
	 * Default listeners.
	 */
	public static ValueChangeListener changeListener = new DefaultValueChangeListener();
	/**
	 * These are public mutable fields: assigning one replaces that listener for every later user.
	 */
	public static ModuleListener moduleListener = new DefaultModuleListener();
	
}
