package unnamed;

/**
 * Stan zbiornika z sondy. Metody hasX mówią, czy sterownik podał wartość X.
 * Ilości w litrach, poziomy w mm, temperatura w °C.
 */
public interface TankStatus {

    String getTankCode();

    int getFuelLevelMm();

    Money getFuelQuantity();

    Money getFuelQuantity15();

    int getWaterLevelMm();

    Money getWaterQuantity();

    Money getTemperature();

    /** Wolne miejsce w zbiorniku do objętości alarmowej. */
    Money getProductFreeVolume();

    /** Poziom alarmu (maksymalny poziom napełnienia). */
    int getAlarmLevelMm();

    boolean hasFuelLevelMm();

    boolean hasFuelQuantity();

    boolean hasFuelQuantity15();

    boolean hasWaterLevelMm();

    boolean hasWaterQuantity();

    boolean hasTemperature();

    boolean hasProductFreeVolume();
}
