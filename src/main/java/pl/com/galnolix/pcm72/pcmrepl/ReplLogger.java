package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;

import unnamed.AppLogger;

// Wpis klienta replikacji do dziennika kontekstu.
class ReplLogger {

    static void log(AppLogger context, Level level, String message, Throwable error) {
        context.log(level, message, error);
    }
}
