/*
 * Keeps one mutable status record per POS or shop, keyed by source and number, and fills it as
 * sessions start and stop, communication succeeds and errors arrive. The shared map is touched
 * only inside synchronized methods; the report overloads just forward to them. getState hands out
 * a copy, so readers don't hold the live record while it changes. Starting a session resets the
 * last error and empties the error list.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Zdarzenia komunikacji kas (Pos) i sklepów (Sklep) z serwerem: początek i koniec sesji, wersja
 * programu, ostatnia prawidłowa komunikacja, czas klienta i serwera, ostatni błąd zgłoszony przez serwer
 * (LastError) i błędy przesłane przez klienta (Errors). Nowa sesja zaczyna się bez błędów.
 * Odczytuje je usługa statusu serwera (StatusHandler).
 */
public class ErrorReporter {

    private static final int MAX_ERRORS = 20;

    private final Map<String, ResultMap> states = new TreeMap<String, ResultMap>();

    public synchronized void reportError(AuditSource source, int number, DateTimeValue time, Exception error) {
        state(source, number).put("LastError", new ResultMap().put("Time", time).put("Message", error.getMessage()));
    }

    public synchronized void reportExceptions(AuditSource source, int number, ExceptionTabEntry[] entries) {
        ResultMap state = state(source, number);
        for (ExceptionTabEntry entry : entries) {
            addError(state, entry.getTime(), entry.getMessage());
        }
    }

    public synchronized void reportTimeDifference(AuditSource source, int number, DateTimeValue clientTime, DateTimeValue serverTime) {
        state(source, number).put("ClientTime", clientTime).put("ServerTime", serverTime);
    }

    public synchronized void reportSessionStart(AuditSource source, int number, DateTimeValue time, int[] version) {
        ResultMap state = state(source, number).put("SessionStart", time).put("Version", TextUtils.join(".", version));
        // The Errors array is cleared in place, so the record keeps the same array instance that
        // addError casts and appends to.
        state.fields.remove("LastError");
        ((JsonArray) state.getList("Errors")).items.clear();
    }

    public synchronized void reportSessionStop(AuditSource source, int number, DateTimeValue time) {
        state(source, number).put("SessionStop", time);
    }

    public synchronized void reportCommunicationSuccess(int number, DateTimeValue time) {
        state(AuditSource.Pos, number).put("LastCommunication", time);
    }

    /**
     * Overloads are chosen by argument types alone; each forwards to the matching synchronized
     * method, which takes the lock.
     */
    public void report(AuditSource source, int number, DateTimeValue time, Exception error) { reportError(source, number, time, error); }
    public void report(AuditSource source, int number, ExceptionTabEntry[] entries) { reportExceptions(source, number, entries); }
    public void report(AuditSource source, int number, DateTimeValue clientTime, DateTimeValue serverTime) { reportTimeDifference(source, number, clientTime, serverTime); }
    public void report(AuditSource source, int number, DateTimeValue time, int[] version) { reportSessionStart(source, number, time, version); }
    public void report(AuditSource source, int number, DateTimeValue time) { reportSessionStop(source, number, time); }

    /** Kopia stanu kasy albo sklepu o numerze number; null, gdy nie zgłosił zdarzeń. */
    public synchronized ResultMap getState(AuditSource source, int number) {
        // The key must be built exactly as in state(), or a reported record would not be found.
        ResultMap state = states.get(source + "_" + number);
        if (state == null) {
            return null;
        }
        // The field map and the errors array are copied into new objects; the error entries inside
        // remain the same ResultMap instances as in the live record.
        ResultMap copy = new ResultMap();
        copy.fields.putAll(state.fields);
        JsonArray errors = new JsonArray(JsonType.STRUCT);
        errors.items.addAll(state.getList("Errors").items);
        copy.put("Errors", errors);
        return copy;
    }

    private ResultMap state(AuditSource source, int number) {
        return states.computeIfAbsent(source + "_" + number, key -> new ResultMap()
                .put("Source", source.toString()).put("Number", number).put("Errors", new JsonArray(JsonType.STRUCT)));
    }

    private static void addError(ResultMap state, DateTimeValue time, String message) {
        JsonArray errors = (JsonArray) state.getList("Errors");
        // The list is capped as a sliding window: with 20 entries, adding the 21st first removes
        // the entry at index 0, so only the newest 20 remain, in arrival order.
        if (errors.size() >= MAX_ERRORS) {
            errors.items.remove(0);
        }
        errors.add(new ResultMap().put("Time", time).put("Message", message));
    }
}
