/*
 * Paints a window background as a radial gradient from the panel's background colour at the centre
 * to a border colour. The gradient is repainted whenever that colour is set.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;

import javax.swing.JPanel;

/**
 * Panel tła okna: gradient od koloru tła w środku do koloru brzegu
 */
public class ContentPanel extends JPanel {

    private Color borderColor = null;

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // With no border colour, or a zero-sized panel, it falls back to normal painting; a zero
        // size would also give a zero gradient radius, which RadialGradientPaint rejects.
        if (borderColor == null || getWidth() == 0 || getHeight() == 0) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        // The radius is 0.75 of the longer side: 800x600 gives 600, so even the corners, 500 from
        // the centre, stay short of the full border colour. The paint is set on a copy of g so it
        // does not leak to other painting.
        g2.setPaint(new RadialGradientPaint(getWidth() / 2f, getHeight() / 2f, Math.max(getWidth(), getHeight()) * 0.75f,
                new float[]{0f, 1f}, new Color[]{getBackground(), borderColor}));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
