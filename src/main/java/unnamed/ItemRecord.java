/*
 * A mutable holder that satisfies ReportContext. Setters store values and each interface getter
 * returns one stored field, often under a different name: getUserId returns rank, getCompanyId
 * returns index, isDebug returns active, isTest returns visible and getLogger returns store.
 * Callers configure it through the setters before handing it on as a ReportContext, and no getter
 * computes anything.
 */
package unnamed;

public class ItemRecord implements ReportContext {
    private boolean active;
    private boolean visible;
    private int rank;
    private DataRecord record;
    private IdConverter handler;
    private String label;
    private AppLogger store;
    private boolean enabled;
    private int index;
    private AppLogger cache;
    private boolean cancelled;
    private boolean dirty;
    private int position;

    /** Lista pozycji konta bazy dbId w bazie administracyjnej CMarket (DatabaseAccessor.listItems, bez wywołań). */
    public static java.util.ArrayList findAll(DbConnection conn, int dbId, boolean closeConnection) {
        throw new ServiceException("Nieobsługiwana funkcja: ItemRecord.findAll");
    }

    /**
     * Defaults make isTest and isSilent true, getCompanyId 0 and getMode -1 until setPosition is
     * called. getLogger returns a new logger from LoggerFactory, while getErrorLogger returns null
     * until setCache is called. getUserId returns 0, and getStruct, getSettings and
     * getCurrencyCode return null until their setters run.
     */
    public ItemRecord() {
        visible = true;
        store = LoggerFactory.create();
        enabled = true;
        index = 0;
        cancelled = false;
        dirty = false;
        position = -1;
    }

    @Override
    public int getUserId() {
        return rank;
    }

    @Override
    public DataRecord getStruct() {
        return record;
    }

    @Override
    public IdConverter getSettings() {
        return handler;
    }

    @Override
    public String getCurrencyCode() {
        return label;
    }

    @Override
    public AppLogger getLogger() {
        return store;
    }

    @Override
    public int getCompanyId() {
        return index;
    }

    @Override
    public AppLogger getErrorLogger() {
        return cache;
    }

    @Override
    public boolean isDebug() {
        return active;
    }

    @Override
    public boolean isTest() {
        return visible;
    }

    @Override
    public boolean isSilent() {
        return enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRecord(DataRecord record) {
        this.record = record;
    }

    public void setHandler(IdConverter handler) {
        this.handler = handler;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStore(AppLogger store) {
        this.store = store;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCache(AppLogger cache) {
        this.cache = cache;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * isPrinting reports the flag stored by setCancelled, and it is false by default.
     */
    @Override
    public boolean isPrinting() {
        return cancelled;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * isOffline reports the flag stored by setDirty, and it is false by default.
     */
    @Override
    public boolean isOffline() {
        return dirty;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getMode() {
        return position;
    }
}
