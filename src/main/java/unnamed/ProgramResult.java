/*
 * Holds the number of one dispenser that rejected programming, set once at construction.
 */
package unnamed;

/**
 * Dystrybutor, który odrzucił programowanie.
 */
public class ProgramResult {

    private final int dispenserNumber;

    public ProgramResult(int dispenserNumber) {
        this.dispenserNumber = dispenserNumber;
    }

    public int getDispenserNumber() {
        return dispenserNumber;
    }
}
