/*
 * Flows the visible components along one axis and starts a new line when the next one would pass
 * the available extent. In equal mode each component is sized to the largest preferred size, and a
 * fixed cell overrides both. One arrange pass computes the size and, when placing, also sets the
 * bounds, so the reported size matches the real layout.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JViewport;

/**
 * Układ kafelków: wierszami (Horizontal) z zawijaniem do szerokości okna albo kolumnami (Vertical)
 * z zawijaniem do wysokości; equal - wszystkie komórki w rozmiarze największego elementu (lub cell)
 */
class ColumnLayout implements LayoutManager {

    private final int hgap;
    private final int vgap;
    private final Orientation orientation;
    private final boolean equal;
    private final Dimension cell;
    private final Insets margin;

    ColumnLayout(int hgap, int vgap, Orientation orientation, boolean equal, Dimension cell, Insets margin) {
        this.hgap = hgap;
        this.vgap = vgap;
        this.orientation = orientation;
        this.equal = equal;
        this.cell = cell;
        // Without a margin, 2 pixels are used on every side.
        this.margin = margin == null ? new Insets(2, 2, 2, 2) : margin;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return arrange(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // The minimum size is the same as the preferred size.
        return arrange(parent, false);
    }

    @Override
    public void layoutContainer(Container parent) {
        arrange(parent, true);
    }

    /** Rozmieszcza elementy (place) i zwraca potrzebny rozmiar */
    private Dimension arrange(Container parent, boolean place) {
        boolean horizontal = orientation == Orientation.Horizontal;
        // A limit of 0, as in a container not yet sized, turns off wrapping and gives a single
        // line.
        int limit = available(parent, horizontal);
        Dimension max = new Dimension(0, 0);
        if (equal) {
            // The equal-size maximum also counts invisible components, unlike the placement loop
            // below.
            for (Component c : parent.getComponents()) {
                Dimension d = size(c, null);
                max.width = Math.max(max.width, d.width);
                max.height = Math.max(max.height, d.height);
            }
        }
        int along = 0;
        int across = 0;
        int line = 0;
        int extentAlong = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = size(c, equal ? max : null);
            int a = horizontal ? d.width : d.height;
            int b = horizontal ? d.height : d.width;
            // Wraps only when the line already holds a component, so an oversized one gets a line
            // of its own. Example, horizontal with limit 200, widths 80 and hgap 10: the first
            // component sits at 0 and the second at 90 (along 180); for the third, 180 + 80 > 200,
            // so it starts a new row at the line height plus vgap.
            if (along > 0 && limit > 0 && along + a > limit) {
                across += line + (horizontal ? vgap : hgap);
                along = 0;
                line = 0;
            }
            if (place) {
                int x = margin.left + (horizontal ? along : across);
                int y = margin.top + (horizontal ? across : along);
                c.setBounds(x, y, d.width, d.height);
            }
            // along includes a trailing gap, so the returned extent has one extra gap after the
            // longest line.
            along += a + (horizontal ? hgap : vgap);
            extentAlong = Math.max(extentAlong, along);
            line = Math.max(line, b);
        }
        // Adds the thickness of the last line. With no visible components, the size is the margins
        // only.
        across += line;
        int w = horizontal ? extentAlong : across;
        int h = horizontal ? across : extentAlong;
        return new Dimension(w + margin.left + margin.right, h + margin.top + margin.bottom);
    }

    private Dimension size(Component c, Dimension equalSize) {
        if (cell != null) {
            return cell;
        }
        return equalSize != null ? equalSize : c.getPreferredSize();
    }

    /** Szerokość (wysokość) do zawijania: widok przewijanego okna albo sam kontener */
    private int available(Container parent, boolean horizontal) {
        // Inside a JViewport the viewport's size is used, so wrapping follows the visible area and
        // not the panel, which grows with its content.
        Container box = parent.getParent() instanceof JViewport ? parent.getParent() : parent;
        int size = horizontal ? box.getWidth() - margin.left - margin.right : box.getHeight() - margin.top - margin.bottom;
        return Math.max(size, 0);
    }
}
