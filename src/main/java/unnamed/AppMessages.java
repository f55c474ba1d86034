/*
 * Lazily creates one shared message provider; every getInstance call re-runs createBundle on it,
 * and getBundleNameJar supplies the bundle base name.
 */
package unnamed;

public class AppMessages extends LocalizedMessages
{
    private static AppMessages instance = null;

    private AppMessages()
    {

    }

    public static AppMessages getInstance()
    {
        if (instance == null)
        {
            instance = new AppMessages();
        }
        instance.createBundle();
        return instance;
    }

    @Override
    public String getBundleNameJar()
    {
        return "pl.com.galnolix.appbasegui.messages";
    }


}
