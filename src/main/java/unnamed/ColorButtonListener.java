/*
 * Opens a modal color chooser for one color button of a ConfigTilePanel and passes the picked
 * color to a ColorChooserListener. Each instance is tied to either a frame key or a shop key,
 * depending on which constructor built it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;

class ColorButtonListener implements ActionListener {

    /**
     * Serves as the dialog's parent and as the source of the starting color; ColorChooserListener
     * later paints the chosen color onto it.
     */
    JButton button = null;
    /**
     * Only one of frameKey and shopKey is set, and the other stays null; ColorChooserListener
     * tests frameKey for null to decide which palette entry to update.
     */
    FrameColorKey frameKey = null;
    ShopColorKey shopKey = null;
    
    final ConfigTilePanel owner;

    ColorButtonListener(ConfigTilePanel owner, JButton button, FrameColorKey frameKey) {
        this.owner = owner;
        this.button = button;
        this.frameKey = frameKey;
    }

    ColorButtonListener(ConfigTilePanel owner, JButton button, ShopColorKey shopKey) {
        this.owner = owner;
        this.button = button;
        this.shopKey = shopKey;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        JColorChooser colorChooser = new JColorChooser();
        // The dialog is modal and has no cancel listener, so only the OK action reaches
        // ColorChooserListener.
        JDialog colorDialog = JColorChooser.createDialog(this.button,
            "Wybierz kolor", true, colorChooser,
            new ColorChooserListener(this, colorChooser), null);
        // The starting color is set before setVisible because a modal dialog blocks here until it
        // is closed.
        colorChooser.setColor(this.button.getBackground());
        colorDialog.setVisible(true);
    }
}
