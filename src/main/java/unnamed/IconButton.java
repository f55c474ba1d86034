package unnamed;

import javax.swing.JButton;

/**
 * Przycisk z ikoną (dodatkowy przycisk panelu parametrów)
 */
public class IconButton extends JButton {
}
