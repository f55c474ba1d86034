/*
 * Pairs a dispenser number with the status of each of its hoses; both are fixed at construction
 * and the array reference is returned as stored.
 */
package unnamed;

/**
 * Stan dystrybutora: stany jego pistoletów.
 */
public class DispenserStatus {

    private final int dispenserNumber;
    private final HoseStatus[] hoseStatuses;

    public DispenserStatus(int dispenserNumber, HoseStatus[] hoseStatuses) {
        this.dispenserNumber = dispenserNumber;
        this.hoseStatuses = hoseStatuses;
    }

    public int getDispenserNumber() {
        return dispenserNumber;
    }

    public HoseStatus[] getHoseStatuses() {
        return hoseStatuses;
    }
}
