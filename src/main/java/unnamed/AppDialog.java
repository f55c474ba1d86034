package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Okno dialogowe programu: przy pokazaniu dopasowuje rozmiar do zawartości
 * i staje na środku okna właściciela
 */
public class AppDialog extends JDialog {

    public AppDialog(Frame owner, String title, Dialog.ModalityType modalityType) {
        super(owner, title, modalityType);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Ułożenie zawartości i położenie okna (po zmianie rozmiaru) */
    public void layoutContents() {
        validate();
        setLocationRelativeTo(getOwner());
    }

    /** Przycisk zamykający okno (ClickListener) */
    public void handleClick() {
        dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !isVisible()) {
            pack();
            layoutContents();
        }
        super.setVisible(visible);
    }
}
