/*
 * Resolves message text by key, first from a MessageStore shared through setI18N, then from a
 * resource bundle each subclass names, and otherwise returns the key framed in exclamation marks.
 * createBundle loads the bundle for the default locale and records that locale in a static field,
 * which getString uses as the store's language. So createBundle must run before getString once a
 * store is set.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class LocalizedMessages {
    protected static MessageStore locI18Msg=null;

    public abstract String getBundleNameJar();
    protected ResourceBundle locBundle=null;
    protected static Locale locLastLocale=null;

    /**
     * Copies every bundle entry for lang into mStore under its language code; any failure is
     * rethrown as a plain Exception with the same message.
     */
    public void dumpMessages(Locale lang, MessageStore mStore) throws Exception {
        try {
            ResourceBundle rb=ResourceBundle.getBundle(this.getBundleNameJar(), lang);
            Enumeration<String> keyEnum = rb.getKeys();
            while (keyEnum.hasMoreElements()) {
                String aKey=keyEnum.nextElement();
                String val=rb.getString(aKey);
                mStore.storeMessage(lang.getLanguage(), aKey,val);
            }
        } catch (Throwable exc) {
            throw new Exception(exc.getMessage(), exc);
        }
    }
    //Jesli ma byc uzywana translacja, to ta metoda musi byc wywolana w odpowiednim miejscu
    public static void setI18N(MessageStore src) {
        locI18Msg=src;
    }

    protected ResourceBundle createBundle() {
        Locale lastLocale = Locale.getDefault();
        // The null check comes first, so locLastLocale is only read once an earlier load has set
        // it.
        if (locBundle == null || !lastLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
            locLastLocale = lastLocale;
            try {
                locBundle=ResourceBundle.getBundle(getBundleNameJar(), locLastLocale);
            }catch (Throwable exc) {
                //To nie jest fatal. Po prostu nie ma messages dla danego jezyka
            }
        }
        return locBundle;
    }

 
    
    /**
     * Store lookups use the lowercased key and the bundle uses the key as given; for "Save" with
     * no store hit and no bundle the result is "!Save!".
     */
    public  String getString(String key) {
   	 try {
            String ret=null;
        	if ( locI18Msg != null)
        		ret=locI18Msg.translate(locLastLocale.getLanguage(), key.toLowerCase());
        	if ( ret != null)
        		return ret;
        	if ( locBundle != null)
   	         return locBundle.getString(key);
        	else
        		return "!"+key+"!";
   	 } catch ( MissingResourceException mExc) {
   		 return "!"+key+"!";
          }
   }
}
