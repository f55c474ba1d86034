package unnamed;

/**
 * Zapis sortowania jako domyślnego
 */
interface SortChangeListener {

    void saveSort(SortOrder key, GroupOrder order);
}
