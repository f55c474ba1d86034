/*
 * Mutable holder for one import's title, message, progress counters and error count, tied to its
 * importer.
 */
package pl.com.galnolix.storechainserver.main;

class ImportContext {

    String title;
    String message;
    int progress;
    int total;
    int errors;
    final StoreChainExchange importer;

    ImportContext(StoreChainExchange importer) {
        this.importer = importer;
    }

}
