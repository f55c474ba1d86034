/*
 * Singleton source for the label scale message bundle; getInstance creates the object once and
 * calls createBundle on every call before returning it.
 */
package unnamed;

public class LabelScaleMessages extends LocalizedMessages {

    private static LabelScaleMessages INSTANCE = null;
    
    private LabelScaleMessages() {
        super();
    }

    public static LabelScaleMessages getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new LabelScaleMessages();
        }
        INSTANCE.createBundle();
        return INSTANCE;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.labelscale.messages";
    }
}
