/*
 * Runs a polling loop on whichever thread calls run: each pass collects the due schedules under
 * the object's lock, executes them outside it, then waits up to one second. addTask and stop wake
 * that wait, so a new task or a stop request is seen without sleeping out the full second.
 * Schedules are never removed once added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Harmonogram zadań: co sekundę uruchamia zadania, na które przyszła pora, aż do {@link #stop()}.
 */
public class TaskScheduler implements Runnable {

    private final AppLogger logger;
    private final List<ImportSchedule> tasks = new ArrayList<ImportSchedule>();
    private boolean stopped = false;

    public TaskScheduler(AppLogger logger) {
        this.logger = logger;
    }

    public synchronized void addTask(ImportSchedule task) {
        tasks.add(task);
        notifyAll();
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    @Override
    public void run() {
        logger.log(Level.FINE, "Harmonogram zadań uruchomiony");
        while (true) {
            List<ImportSchedule> due = new ArrayList<ImportSchedule>();
            synchronized (this) {
                if (stopped) {
                    break;
                }
                for (ImportSchedule task : tasks) {
                    if (task.isDue(System.currentTimeMillis())) {
                        due.add(task);
                    }
                }
            }
            // Executing outside the lock lets addTask and stop proceed during a long task; a stop
            // issued meanwhile ends the loop at the following check.
            for (ImportSchedule task : due) {
                task.execute(System.currentTimeMillis());
            }
            synchronized (this) {
                if (stopped) {
                    break;
                }
                try {
                    wait(1000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop just like stop.
                    break;
                }
            }
        }
        logger.log(Level.FINE, "Harmonogram zadań zatrzymany");
    }
}
