/*
 * Runs one exchange job for a key on a worker thread, records any failure in the error field, and
 * always releases the progress monitor.
 */
package pl.com.galnolix.storechainserver.main;

import unnamed.ProgressMonitor;

class TaskRunner implements Runnable
{  
    /**
     * Null after a successful run; otherwise it holds whatever the loader threw, Errors included,
     * for the thread that started the task to check.
     */
    Throwable error = null;

    private ProgressMonitor monitor = null;
    private String key = "";
    private StoreChainExchange loader = null;

    TaskRunner( StoreChainExchange loader, String key, ProgressMonitor monitor ) {
        this.loader = loader;
        this.key = key;
        this.monitor = monitor;
    }
    
    @Override
    public void run()
    {
        try {
            loader.run( key, monitor );
        } catch (Throwable ex) {
            error = ex;
        }
        finally {
            // Disposed in finally, so the monitor is released after both success and failure.
            monitor.dispose();
        }
    }            
}
