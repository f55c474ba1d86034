/*
 * Immutable holder of one tank's identity, fuel and optional 15 °C density, exposed only through
 * getters.
 */
package unnamed;

/**
 * Zbiornik: kod, nazwa, paliwo, numer (klucz tablicy litrażowej), gęstość w 15°C (kg/m3).
 */
public class Tank {

    private final String code;
    private final String name;
    private final String fuelBarcode;
    /**
     * Matched against TankVolumeTable.getTankNumber in TankDensityCalculator; a tank with no
     * matching table gets zero free volume.
     */
    private final int number;
    /** null, gdy sterownik nie zna gęstości */
    private final Money density15;

    public Tank(String code, String name, String fuelBarcode, int number, Money density15) {
        this.code = code;
        this.name = name;
        this.fuelBarcode = fuelBarcode;
        this.number = number;
        this.density15 = density15;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFuelBarcode() {
        return fuelBarcode;
    }

    public int getNumber() {
        return number;
    }

    public boolean hasDensity15() {
        return density15 != null;
    }

    /**
     * An unknown density reads as zero, so only hasDensity15 tells a missing value from a real
     * zero density.
     */
    public Money getDensity15() {
        return density15 == null ? MoneyUtils.ZERO : density15;
    }
}
