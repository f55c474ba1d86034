/*
 * Holds a dispenser's number, device type and array of hoses, all set once in the constructor; the
 * getter returns the same array reference it was given.
 */
package unnamed;

/**
 * Dystrybutor: numer, typ urządzenia i jego pistolety.
 */
public class Dispenser {

    private final int number;
    private final String type;
    private final Hose[] hoses;

    public Dispenser(int number, String type, Hose[] hoses) {
        this.number = number;
        this.type = type;
        this.hoses = hoses;
    }

    public int getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public Hose[] getHoses() {
        return hoses;
    }
}
