package unnamed;

/**
 * Listener notified about a change concerning identifiers.
 */
public interface ValueChangeListener {
	
	/**
	 * The shared default instance is AppIdentityFactory.changeListener, which callers may replace.
	 */
	void onIdentityChanged(AppIdentifier oldId, AppIdentifier originalId, String propertyName);

	/** Wpis dziennika zdarzeń użytkownika (komunikaty i pytania okien) */
	void log(LogTag tag, LogLevel level, String message);
}
