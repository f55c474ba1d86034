package unnamed;

/**
 * Wpis tablicy litrażowej: poziom w mm i odpowiadająca mu objętość w litrach.
 */
public class VolumeEntry {

    private final int levelMm;
    private final Money quantity;

    public VolumeEntry(int levelMm, Money quantity) {
        this.levelMm = levelMm;
        this.quantity = quantity;
    }

    public int getLevelMm() {
        return levelMm;
    }

    public Money getQuantity() {
        return quantity;
    }
}
