/*
 * Declares an empty class with no members of its own.
 */
package pl.com.galnolix.pos72db;

public class EmptyHolder {

}
