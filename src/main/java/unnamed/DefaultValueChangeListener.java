/*
 * Sends identity changes and tagged log messages to one java.util.logging logger.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Domyślny odbiorca zmian identyfikatorów i zdarzeń użytkownika: dziennik java.util.logging
 */
class DefaultValueChangeListener implements ValueChangeListener {

	private static final Logger LOG = Logger.getLogger("pl.com.galnolix.events");

	@Override
	public void onIdentityChanged(AppIdentifier oldId, AppIdentifier originalId, String propertyName) {
		// Logged at FINE, so it is hidden under the default INFO threshold.
		LOG.fine("Zmiana " + propertyName + ": " + oldId + " -> " + originalId);
	}

	@Override
	public void log(LogTag tag, LogLevel level, String message) {
		// ERROR maps to WARNING and every other level maps to INFO; the tag and the level also
		// appear in the text.
		LOG.log(level == LogLevel.ERROR ? Level.WARNING : Level.INFO, "[" + tag + "] " + level + ": " + message);
	}
}
