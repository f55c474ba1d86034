/*
 * Checked exception carrying only a message, visible within this package.
 */
package pl.com.galnolix.storechainserver.main;

class StoreChainException extends Exception {

    public StoreChainException(String message) {
        super(message);
    }

}
