/*
 * Callback contract: switch an active state on or off, and reset.
 */
package unnamed;

public interface ChangeCallback {

    void setActive(boolean active);

    void reset();
}
