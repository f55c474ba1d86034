/*
 * Runs when the color dialog's OK action fires. It paints the chosen color onto the button and
 * stores it in the preview palette under the status picked in the panel's status combo, then
 * repaints the preview.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

class ColorChooserListener implements ActionListener {
    
    final JColorChooser chooser;
    final ColorButtonListener listener;

    ColorChooserListener(ColorButtonListener listener, JColorChooser chooser) {
        this.listener = listener;
        this.chooser = chooser;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        listener.button.setBackground(chooser.getColor());
        StatusLevel statusLevel = null;
        // The indexes follow the item order of statusCombo in ConfigTilePanel: 1 gives ERROR and 2
        // gives MISSCONFIGURED. Index 0, or -1 when nothing is selected, falls back to OK.
        switch (listener.owner.statusCombo.getSelectedIndex()) {
            case 1:
                statusLevel = StatusLevel.ERROR;
                break;
            case 2:
                statusLevel = StatusLevel.MISSCONFIGURED;
                break;
            default:
                statusLevel = StatusLevel.OK;
                break;
        }
        // A null frameKey means the listener was built with a shop key.
        if (listener.frameKey != null) {
            listener.owner.preview.getPalette().setColor(listener.frameKey, chooser.getColor(), statusLevel);
        } else {
            listener.owner.preview.getPalette().setColor(listener.shopKey, chooser.getColor(), statusLevel);
        }
        listener.owner.preview.repaint();
    }
}
