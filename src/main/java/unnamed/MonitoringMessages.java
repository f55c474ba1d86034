/*
 * Singleton source for the monitoring message bundle: the first getInstance call creates it, and
 * every call reruns createBundle before returning it.
 */
package unnamed;

public class MonitoringMessages extends LocalizedMessages {

    private static MonitoringMessages INSTANCE = null;
    
    private MonitoringMessages() {
        super();
    }

    public static MonitoringMessages getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new MonitoringMessages();
        }
        INSTANCE.createBundle();
        return INSTANCE;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.monitoring.messages";
    }
}
