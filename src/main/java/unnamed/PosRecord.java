package unnamed;

import java.util.ArrayList;

/**
 * Kasa panelu statusu: opis (PosConfig) i stan komunikacji z ScServerem (ostatnia komunikacja, błędy, ostrzeżenia)
 */
class PosRecord {

    private final int id;
    private PosConfig config = null;
    private DataRecord info = null;
    private boolean broken = true;
    private String lastError = null;
    private String[] errors = new String[0];
    private String[] warnings = new String[0];
    private String[] messages = new String[0];
    private String notice = null;
    private int pendingCount = 0;

    PosRecord(int id) {
        this.id = id;
    }

    /**
     * Stan z wiersza funkcji readCashDesks: ostatnia komunikacja wobec czasu serwera (progi w minutach z konfiguracji),
     * ostatni błąd zgłoszony przez serwer, błędy przesłane przez kasę, różnica czasu kasy i serwera, sesja.
     */
    void update(DataRecord row, String address, DateTimeValue serverTime, int lostConnectionMin, int disconnectedMin,
            int timeDiffMin) {
        config = new PosConfig(row, address);
        info = row;
        DateTimeValue last = time(row, "LastCommunication");
        long minutes = last == null ? Long.MAX_VALUE : (serverTime.getSeconds() - last.getSeconds()) / 60;
        broken = minutes > lostConnectionMin;
        notice = minutes > disconnectedMin ? (last == null ? "Kasa nie łączyła się z ScServerem"
                : "Kasa nie łączy się z ScServerem od " + last.toDisplayString()) : null;
        ArrayList<String> list = new ArrayList<String>();
        int pending = 0;
        lastError = null;
        if (row.hasValue("LastError")) {
            DataRecord error = row.getRecord("LastError");
            lastError = time(error, "Time") == null ? error.getString("Message")
                    : time(error, "Time").toDisplayString() + " " + error.getString("Message");
            pending += after(time(error, "Time"), last) ? 1 : 0;
        }
        if (row.hasValue("Errors")) {
            DataRecordList items = row.getList("Errors");
            for (int i = 0; i < items.size(); i++) {
                DataRecord error = (DataRecord) items.get(i);
                DateTimeValue time = time(error, "Time");
                list.add((time == null ? "" : time.toDisplayString() + " ") + error.getString("Message"));
                pending += after(time, last) ? 1 : 0;
            }
        }
        errors = list.toArray(new String[list.size()]);
        pendingCount = pending;
        list.clear();
        DateTimeValue clientTime = time(row, "ClientTime");
        DateTimeValue posServerTime = time(row, "ServerTime");
        if (clientTime != null && posServerTime != null
                && Math.abs(clientTime.getSeconds() - posServerTime.getSeconds()) / 60 > timeDiffMin) {
            list.add("Różnica czasu kasy i serwera: " + Math.abs(clientTime.getSeconds() - posServerTime.getSeconds()) / 60 + " min");
        }
        warnings = list.toArray(new String[list.size()]);
        list.clear();
        DateTimeValue start = time(row, "SessionStart");
        DateTimeValue stop = time(row, "SessionStop");
        if (start != null && (stop == null || stop.compareTo(start) < 0)) {
            list.add("Sesja kasy od " + start.toDisplayString());
        }
        messages = list.toArray(new String[list.size()]);
    }

    /** ScServer kasy nie odpowiada: kasa jest bez komunikacji */
    void setUnreachable(String message) {
        broken = true;
        messages = new String[] {message};
    }

    private static DateTimeValue time(DataRecord row, String name) {
        return row.hasValue(name) ? DbValues.toDateTime(row.getValue(name)) : null;
    }

    /** Błąd po ostatniej prawidłowej komunikacji (czeka na poprawną sesję kasy) */
    private static boolean after(DateTimeValue time, DateTimeValue last) {
        return last == null || (time != null && time.compareTo(last) > 0);
    }

    int getId() {
        return id;
    }

    String getName() {
        return config.getName();
    }

    int getNumber() {
        return config.getNumber();
    }

    PosConfig getConfig() {
        return config;
    }

    PosConfig getDescriptor() { return getConfig(); }

    /** Wiersz kasy z ScServera (typ aplikacji, wersja, magazyn, ostatnia komunikacja) */
    DataRecord getInfo() {
        return info;
    }

    /** Brak komunikacji dłużej niż próg utraty połączenia (albo ScServer nie odpowiada) */
    boolean isBroken() {
        return broken;
    }

    String getLastError() {
        return lastError;
    }

    String[] getErrors() {
        return errors;
    }

    String[] getWarnings() {
        return warnings;
    }

    String[] getMessages() {
        return messages;
    }

    /** Brak komunikacji dłużej niż próg rozłączenia; null - kasa się łączy */
    String getNotice() {
        return notice;
    }

    /** Błędy zgłoszone po ostatniej prawidłowej komunikacji kasy */
    int getPendingCount() {
        return pendingCount;
    }
}
