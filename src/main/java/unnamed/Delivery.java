/*
 * Immutable value describing one fuel delivery to a tank: the tank code, the fuel barcode, the
 * start and end times, paired begin and end readings, and the fuel sold while unloading. Each
 * value is set once in the constructor and exposed only through a getter. Nothing is validated,
 * converted or computed, so nulls and inconsistent pairs pass through unchanged; callers derive
 * differences, such as the end quantity minus the begin quantity, themselves.
 */
package unnamed;

/**
 * Dostawa paliwa do zbiornika: stany na początku i końcu rozładunku.
 * Ilości w litrach, temperatury w °C, gęstości w kg/m3.
 */
public class Delivery {

    /**
     * Identifies the tank as given; no format is checked.
     */
    private final String tankCode;
    private final String fuelBarcode;
    private final DateTimeValue timeBegin;
    private final DateTimeValue timeEnd;
    /**
     * Money serves as the decimal type for litres, degrees and densities here, not only for
     * amounts.
     */
    private final Money fuelQuantityBegin;
    private final Money fuelQuantityEnd;
    private final Money fuelQuantity15Begin;
    private final Money fuelQuantity15End;
    private final Money waterQuantityBegin;
    private final Money waterQuantityEnd;
    private final Money temperatureBegin;
    private final Money temperatureEnd;
    private final Money densityBegin;
    private final Money densityEnd;
    /**
     * Fuel sold from the tank during unloading. It is stored as given and not subtracted from any
     * quantity in this class.
     */
    private final Money fuelSaleDuringDelivery;

    /**
     * Arguments follow field order, with each begin and end pair adjacent. Swapping two Money
     * arguments still compiles, so check the order when adding or moving a reading.
     */
    public Delivery(String tankCode, String fuelBarcode, DateTimeValue timeBegin, DateTimeValue timeEnd,
            Money fuelQuantityBegin, Money fuelQuantityEnd, Money fuelQuantity15Begin, Money fuelQuantity15End,
            Money waterQuantityBegin, Money waterQuantityEnd, Money temperatureBegin, Money temperatureEnd,
            Money densityBegin, Money densityEnd, Money fuelSaleDuringDelivery) {
        this.tankCode = tankCode;
        this.fuelBarcode = fuelBarcode;
        this.timeBegin = timeBegin;
        this.timeEnd = timeEnd;
        this.fuelQuantityBegin = fuelQuantityBegin;
        this.fuelQuantityEnd = fuelQuantityEnd;
        this.fuelQuantity15Begin = fuelQuantity15Begin;
        this.fuelQuantity15End = fuelQuantity15End;
        this.waterQuantityBegin = waterQuantityBegin;
        this.waterQuantityEnd = waterQuantityEnd;
        this.temperatureBegin = temperatureBegin;
        this.temperatureEnd = temperatureEnd;
        this.densityBegin = densityBegin;
        this.densityEnd = densityEnd;
        this.fuelSaleDuringDelivery = fuelSaleDuringDelivery;
    }

    public String getTankCode() {
        return tankCode;
    }

    public String getFuelBarcode() {
        return fuelBarcode;
    }

    public DateTimeValue getTimeBegin() {
        return timeBegin;
    }

    public DateTimeValue getTimeEnd() {
        return timeEnd;
    }

    public Money getFuelQuantityBegin() {
        return fuelQuantityBegin;
    }

    public Money getFuelQuantityEnd() {
        return fuelQuantityEnd;
    }

    public Money getFuelQuantity15Begin() {
        return fuelQuantity15Begin;
    }

    public Money getFuelQuantity15End() {
        return fuelQuantity15End;
    }

    public Money getWaterQuantityBegin() {
        return waterQuantityBegin;
    }

    public Money getWaterQuantityEnd() {
        return waterQuantityEnd;
    }

    public Money getTemperatureBegin() {
        return temperatureBegin;
    }

    public Money getTemperatureEnd() {
        return temperatureEnd;
    }

    public Money getDensityBegin() {
        return densityBegin;
    }

    public Money getDensityEnd() {
        return densityEnd;
    }

    public Money getFuelSaleDuringDelivery() {
        return fuelSaleDuringDelivery;
    }
}
