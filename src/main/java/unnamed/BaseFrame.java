/*
 * A JFrame that can center itself on screen, because setLocationRelativeTo(null) centers a window
 * on the screen.
 */
package unnamed;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {

    public void centerOnScreen() {
        setLocationRelativeTo(null);
    }
}
