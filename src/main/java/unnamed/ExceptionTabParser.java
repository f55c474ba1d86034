/*
 * Converts a list of error records into ExceptionTabEntry objects, one per item and in the same
 * order. It also turns an exception back into such a record through CommandNames.toStruct.
 */
package unnamed;

/**
 * Tablica błędów ExceptionTab: elementy {"Exception": {"Message", "Cause": [...]}, "Time": czas}.
 */
public class ExceptionTabParser {

    private ExceptionTabParser() {
    }

    public static ExceptionTabEntry[] parse(DataRecordList list) {
        ExceptionTabEntry[] entries = new ExceptionTabEntry[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Every item must be a DataRecord, or the cast throws ClassCastException.
            DataRecord item = (DataRecord) list.get(i);
            // A missing Time gives a null time, and a missing Exception or Message leaves the
            // message empty.
            DateTimeValue time = item.hasValue("Time") ? DbValues.toDateTime(item.getValue("Time")) : null;
            String message = "";
            if (item.hasValue("Exception")) {
                DataRecord exception = item.getRecord("Exception");
                if (exception.hasValue("Message")) {
                    message = exception.getString("Message");
                }
                if (exception.hasValue("Cause")) {
                    DataRecordList causes = exception.getList("Cause");
                    for (int c = 0; c < causes.size(); c++) {
                        // Each cause is appended in its string form after " / ", so message
                        // "Timeout" with causes a and b gives "Timeout / a / b".
                        message += " / " + causes.get(c);
                    }
                }
            }
            entries[i] = new ExceptionTabEntry(time, message);
        }
        return entries;
    }

    /** Opis wyjątku w postaci elementu tablicy (jak w odpowiedzi z błędem). */
    public static DataRecord fromException(Exception exception) {
        return CommandNames.toStruct(exception);
    }
}
