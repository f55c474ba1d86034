/*
 * Declares what a keyboard view implementation must supply: building IconButton and Icon views for
 * actions at positions or key codes, switching FilterPage modes, exposing its logger and keyboard
 * handler, and reporting whether it is enabled.
 */
package unnamed;

public interface KeyboardView extends KeyboardComponent {

    public unnamed.IconButton buildView(Action aAction, IconPosition aPos);

    public unnamed.IconButton buildViewAt(Action aAction, IconPosition aPos, int aKeyCode);

    public void setMode(FilterPage aMode, boolean aSetOn);

    public unnamed.AppLogger getDisplay();

    public pl.com.galnolix.keyboard.KeyboardHandler getKeyboard();

    public unnamed.Icon createKeyAction(pl.com.galnolix.keyboard.Shortcut aKey, Action aAction, boolean aBlock, int aKeyCode, IconPosition aPos);
    
    public IconButton buildViewFor(DefaultShortcuts aDefaultShortcut, Icon aSource);

    public boolean isEnabled();

    /**
     * Forwards straight to setMode with aTrackStack as the aSetOn flag, so implementations only
     * need to supply setMode.
     */
    default void showDialog(FilterPage aPage, boolean aTrackStack) { setMode(aPage, aTrackStack); }

}
