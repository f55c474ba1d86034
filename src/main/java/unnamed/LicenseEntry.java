/*
 * Immutable holder implementing License: the constructor sets the four public final fields, and
 * each getter returns one of them as stored.
 */
package unnamed;

//--- modul z klucza: aktywny, czy demo i do kiedy
public class LicenseEntry implements License {

    public final boolean active;
    public final boolean demo;
    public final DateTimeValue demoDate;
    public final String name;

    public LicenseEntry(boolean active, boolean demo, DateTimeValue demoDate, String name) {
        this.active = active;
        this.demo = demo;
        this.demoDate = demoDate;
        this.name = name;
    }

    public boolean isActive() { return active; }
    public boolean isDemo() { return demo; }
    public DateTimeValue getDemoDate() { return demoDate; }
    public String getName() { return name; }
}
