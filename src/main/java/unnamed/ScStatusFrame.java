/*
 * A main window for the status panel that gives its base frame fixed looks: one plain 12-point
 * Arial font for both buttons and labels, 100-pixel buttons with visible text, and neither compact
 * nor flat. It also gives the frame its own status bar. A close request does not go straight to
 * Swing: a listener either disposes the frame or hands closing to the selected tab page.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

import pl.com.galnolix.keyboard.KeyboardHandler;

/**
 * Okno programu ScStatus: zakładki modułów statusu i pasek statusu; zamknięcie okna zamyka moduł (z pytaniem)
 */
class ScStatusFrame extends BaseMainAppFrame {

    private final StatusBar statusBar = new StatusBar();
    private final Font font = new Font("Arial", Font.PLAIN, 12);

    ScStatusFrame(AppLogger logger, KeyboardHandler keyboard) {
        super(logger, keyboard);
        // Without DO_NOTHING_ON_CLOSE, Swing would hide the frame on its own and bypass the
        // page-level close path in CloseListener.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseListener());
    }

    @Override
    public StatusBar getStatusBar() {
        return statusBar;
    }

    @Override
    protected Font getButtonFont() {
        return font;
    }

    @Override
    protected Font getLabelFont() {
        return font;
    }

    @Override
    protected boolean isCompact() {
        return false;
    }

    @Override
    protected int getButtonSize() {
        return 100;
    }

    @Override
    protected boolean isTextVisible() {
        return true;
    }

    @Override
    protected boolean isFlat() {
        return false;
    }

    @Override
    protected ImageIcon getIcon() {
        return IconId.APP_ICON.getIcon(0, false);
    }

    /** Zamknięcie okna: zamyka się strona wybranej zakładki */
    private class CloseListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            // The null check covers a close before uiEnvironment is assigned, which ScStatusMain
            // does only after constructing the frame; with no selected page the window is simply
            // disposed.
            FilterPage page = uiEnvironment == null ? null : uiEnvironment.getTabManager().getSelectedPage();
            if (page == null) {
                dispose();
            } else {
                // On this branch the frame itself is not disposed here; only the selected page's
                // close(false) runs.
                page.close(false);
            }
        }
    }
}
