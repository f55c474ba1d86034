package unnamed;

/**
 * Wolne miejsce w zbiorniku, gdy sterownik go nie podaje: objętość z tablicy litrażowej
 * dla poziomu alarmowego minus ilość paliwa (nie mniej niż zero).
 */
public class TankDensityCalculator {

    private TankDensityCalculator() {
    }

    public static Money calculate(Tank tank, TankStatus status, TankVolumeTable[] tables) {
        for (TankVolumeTable table : tables) {
            if (table.getTankNumber() == tank.getNumber()) {
                Money free = table.getVolume(status.getAlarmLevelMm()).subtract(status.getFuelQuantity());
                return free.isPositive() ? free : MoneyUtils.ZERO;
            }
        }
        return MoneyUtils.ZERO;
    }
}
