/*
 * Tab-pane look that keeps the basic tab drawing but paints no border around the content area and
 * reports zero content-border insets, so each tab's panel fills that area up to its edges.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

class ContentlessTabbedPaneUI extends BasicTabbedPaneUI {

    private final Insets contentInsets = new Insets(0, 0, 0, 0);
    final SimulatorFrame frame;

    ContentlessTabbedPaneUI(SimulatorFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        //no content border
    }

    @Override
    protected Insets getContentBorderInsets(int tabPlacement) {
        return contentInsets;
    }
}
