/*
 * Immutable value holding a dispenser number, a hose code and the code of the tank the hose draws
 * from. All three fields are set once, in the constructor.
 */
package unnamed;

/**
 * Pistolet dystrybutora, pobiera paliwo ze zbiornika tankCode.
 */
public class Hose {

    private final int dispenserNumber;
    private final String code;
    private final String tankCode;

    public Hose(int dispenserNumber, String code, String tankCode) {
        this.dispenserNumber = dispenserNumber;
        this.code = code;
        this.tankCode = tankCode;
    }

    public int getDispenserNumber() {
        return dispenserNumber;
    }

    public String getCode() {
        return code;
    }

    public String getTankCode() {
        return tankCode;
    }
}
