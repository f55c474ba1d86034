package unnamed;

/**
 * Listener notified about a change concerning identifiers.
 */
public interface ValueChangeListener {
	
	void onIdentityChanged(AppIdentifier oldId, AppIdentifier originalId, String propertyName);
}
