/*
 * Tracks when an ImportTask is next due. isDue compares a time in milliseconds, supplied by the
 * caller, with nextRun. execute moves nextRun forward and then runs the task against the source
 * database.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.retail.fpdatacollector.main.DatabaseConfig;

/**
 * Zadanie importu w harmonogramie: pierwszy raz od razu, potem co {@code intervalSeconds} sekund
 * uruchamia {@link ImportTask} na bazie źródłowej.
 */
public class ImportSchedule {

    private final AppLogger logger;
    private final int intervalSeconds;
    private final ImportTask task;
    private final DatabaseConfig sourceDatabase;
    /**
     * Zero makes the first isDue check true for any non-negative time.
     */
    private long nextRun = 0L;

    public ImportSchedule(AppLogger logger, int intervalSeconds, ImportTask task, DatabaseConfig sourceDatabase) {
        this.logger = logger;
        this.intervalSeconds = intervalSeconds;
        this.task = task;
        this.sourceDatabase = sourceDatabase;
    }

    boolean isDue(long now) {
        return now >= nextRun;
    }

    void execute(long now) {
        // Set before the task runs, so the interval counts from the start of this run and a
        // failing task still waits a full interval. The 1000L keeps the product in long. Example:
        // now 5000 with a 60 second interval gives 65000.
        nextRun = now + intervalSeconds * 1000L;
        try {
            task.run(sourceDatabase);
        } catch (Exception e) {
            logger.logException(Level.SEVERE, "Błąd importu raportów dobowych: " + e.getMessage(), e);
        }
    }
}
