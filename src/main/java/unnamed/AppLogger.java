/*
 * Wraps a java.util.logging Logger looked up by name. Every log call goes through logp with the
 * logger name as the source class and a null source method, so JUL does not infer the caller.
 * logThrown, logThrowable and logException are plain aliases of the three-argument log.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log zdarzeń programu: nakładka na java.util.logging.Logger.
 */
public class AppLogger {

    private final Logger logger;

    public AppLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public String getName() {
        return logger.getName();
    }

    public void log(Level level, String message) {
        logger.logp(level, logger.getName(), null, message);
    }

    public void log(Level level, String message, Throwable error) {
        logger.logp(level, logger.getName(), null, message, error);
    }

    public void logThrown(Level level, String message, Throwable error) { log(level, message, error); }
    public void logThrowable(Level level, String message, Throwable error) { log(level, message, error); }

    public void logException(Level level, String message, Throwable error) {
        log(level, message, error);
    }
}
