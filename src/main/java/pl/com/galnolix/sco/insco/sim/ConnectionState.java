/*
 * Connection phases that the simulator controller reports to its listener and log.
 */
package pl.com.galnolix.sco.insco.sim;

public enum ConnectionState {
    INITIALIZATION,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
