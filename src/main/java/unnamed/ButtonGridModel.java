package unnamed;

import java.awt.Dimension;

/**
 * Zawartość siatki przycisków
 */
interface ButtonGridModel {

    int getCount();

    GridButton getItem(int i);

    boolean getCompact();

    boolean isResizable();

    /** Liczba kolumn; 0 - jak podaje panel */
    int getColumns();

    Dimension getSize();
}
