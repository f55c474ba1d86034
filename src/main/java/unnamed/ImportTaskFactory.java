package unnamed;

import pl.com.galnolix.retail.fpdatacollector.main.DatabaseConfig;

/**
 * Tworzenie zadań importu raportów dobowych.
 */
public class ImportTaskFactory {

    private ImportTaskFactory() {
    }

    /**
     * @param receiptDatabase baza paragonowa (cel importu)
     * @param listDatabase    baza wykazowa (kasy)
     */
    public static ImportTask createImportTask(DatabaseConfig receiptDatabase, AppLogger logger, DictionaryLookup lookup,
            DatabaseConfig listDatabase) {
        return new ImportTask(receiptDatabase, logger, lookup, listDatabase);
    }
}
