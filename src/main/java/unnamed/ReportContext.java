/*
 * Declares what a report can read from its host: loggers, mode flags, settings, input struct,
 * currency code, and user and company ids.
 */
package unnamed;

public interface ReportContext
{
    AppLogger getErrorLogger();

    AppLogger getLogger();

    boolean isDebug();

    boolean isTest();

    boolean isSilent();

    DataRecord getStruct();

    IdConverter getSettings();

    String getCurrencyCode();

    int getUserId();

    int getCompanyId();

    int getMode();

    boolean isOffline();

    boolean isPrinting();
}
