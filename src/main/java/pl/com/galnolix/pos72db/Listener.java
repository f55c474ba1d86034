/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package pl.com.galnolix.pos72db;

public interface Listener{

}
