package unnamed;

import javax.swing.JDialog;

/**
 * Pokazanie dialogu strony (modalny: do jego zamknięcia) i zwolnienie go
 */
class TabDialogWrapper implements ChangeCallback {

    private final JDialog dialog;

    TabDialogWrapper(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setActive(boolean active) {
        dialog.setVisible(active);
    }

    @Override
    public void reset() {
        if (dialog.isModal() || !dialog.isVisible()) {
            dialog.dispose();
        }
    }
}
