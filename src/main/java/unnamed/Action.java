package unnamed;

import javax.swing.ImageIcon;

/**
 * Ikona akcji przycisku (zwykła i wciśnięta) w skali (procent rozmiaru ikony)
 */
public interface Action {

    ImageIcon getIcon(int scale, boolean pressed);
}
