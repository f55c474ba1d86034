/*
 * Describes one button of a grid: its name, caption, icon, tooltip and colour.
 */
package unnamed;

import java.awt.Color;

/**
 * Przycisk siatki przycisków (ButtonGridPanel)
 */
interface GridButton {

    String getName();

    String getText();

    Action getIcon();

    String getTooltip();

    Color getColor();
}
