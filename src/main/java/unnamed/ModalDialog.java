/*
 * Provides a JDialog whose constructor only passes the owner, title and modality type on to
 * JDialog.
 */
package unnamed;

import java.awt.Window;

import javax.swing.JDialog;

public class ModalDialog extends JDialog {

    public ModalDialog(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
    }
}
