package unnamed;

/**
 * Tablica litrażowa zbiornika o numerze tankNumber, wpisy rosnąco wg poziomu.
 */
public class TankVolumeTable {

    private final int tankNumber;
    private final VolumeEntry[] entries;

    public TankVolumeTable(int tankNumber, VolumeEntry[] entries) {
        this.tankNumber = tankNumber;
        this.entries = entries;
    }

    public int getTankNumber() {
        return tankNumber;
    }

    public VolumeEntry[] getEntries() {
        return entries;
    }

    /**
     * Objętość dla poziomu levelMm: interpolacja liniowa między sąsiednimi wpisami;
     * poza zakresem tablicy objętość pierwszego lub ostatniego wpisu.
     */
    public Money getVolume(int levelMm) {
        if (entries.length == 0) {
            return MoneyUtils.ZERO;
        }
        if (levelMm <= entries[0].getLevelMm()) {
            return entries[0].getQuantity();
        }
        for (int i = 1; i < entries.length; i++) {
            VolumeEntry low = entries[i - 1];
            VolumeEntry high = entries[i];
            if (levelMm <= high.getLevelMm()) {
                Money step = high.getQuantity().subtract(low.getQuantity())
                        .multiply(MoneyUtils.valueOf(levelMm - low.getLevelMm()));
                return low.getQuantity().add(step.divide(MoneyUtils.valueOf(high.getLevelMm() - low.getLevelMm()), 3));
            }
        }
        return entries[entries.length - 1].getQuantity();
    }
}
