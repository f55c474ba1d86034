/*
 * Options with public fields; by default there is no title or message, zero steps, and every flag
 * is off.
 */
package unnamed;

/**
 * Parametry okna postępu pracy (BaseMainAppFrame.startProcessing)
 */
public class ProcessOptions {

    public String title = null;
    public String message = null;
    public int steps = 0;
    public boolean cancelable = false;
    public boolean showCount = false;
    public boolean closeOnDone = false;
    public boolean showImmediately = false;
}
