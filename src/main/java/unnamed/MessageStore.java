/*
 * Per-language translation lookup and storage of message key/text pairs.
 */
package unnamed;

public interface MessageStore {
    public String translate(String lang, String message);
    public void storeMessage(String lang, String messageKey, String messageText);
}
