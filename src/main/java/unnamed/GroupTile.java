/*
 * Draws a button whose background is a vertical gradient between two colours, with a centred name
 * label and up to four corner badges. Callers run prepare, then setLabel, then complete, because
 * complete places the label and the badges that prepare creates. Badges and colours can change
 * afterwards, and the colour setters repaint at once.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Kafelek grupy sklepów: nazwa na tle w gradiencie i do czterech znaczków w narożnikach (1-4)
 */
class GroupTile extends JButton {

    private Color topColor = Settings.getInstance().getOkTopColor();
    private Color bottomColor = Settings.getInstance().getOkBottomColor();
    /**
     * Slot 0 is never filled. Slots 1 to 4 are the corners, so a badge index matches its corner
     * number.
     */
    private final JLabel[] badges = new JLabel[5];
    private JLabel label = null;

    static JLabel createLabel(String name, Color color) {
        JLabel label = new JLabel(name, SwingConstants.CENTER);
        label.setForeground(color);
        return label;
    }

    /** Przygotowanie kafelka przed ustawieniem nazwy */
    void prepare() {
        setContentAreaFilled(false);
        setFocusable(false);
        setLayout(new BorderLayout());
        // Starts at 1 to leave slot 0 empty. A single space keeps each badge row at text height
        // while the badge shows nothing.
        for (int i = 1; i < badges.length; i++) {
            badges[i] = new JLabel(" ");
        }
    }

    void setLabel(JLabel label) {
        this.label = label;
        // The label font is bold and two points larger than the button's own font.
        label.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2));
    }

    /** Ułożenie nazwy i znaczków: 1, 2 u góry, 3, 4 na dole */
    void complete() {
        // Removes earlier children so that complete can run again without adding the rows twice.
        removeAll();
        add(row(badges[1], badges[2]), BorderLayout.NORTH);
        add(label, BorderLayout.CENTER);
        add(row(badges[3], badges[4]), BorderLayout.SOUTH);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    private static JPanel row(JLabel left, JLabel right) {
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.setOpaque(false);
        // The right badge of each row is aligned to the right edge, so badges 2 and 4 sit in the
        // right corners.
        right.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(left);
        panel.add(right);
        return panel;
    }

    void setBadge(int i, Color color, String text, Font font) {
        badges[i].setText(text);
        badges[i].setForeground(color);
        badges[i].setFont(font);
    }

    void clearBadge(int i) {
        // Resets to a space rather than to empty text, which keeps the row height steady.
        badges[i].setText(" ");
    }

    void setTopColor(Color color) {
        topColor = color;
        repaint();
    }

    void setBottomColor(Color color) {
        bottomColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The gradient runs from topColor at y 0 to bottomColor at the full height of the tile.
        g2.setPaint(new GradientPaint(0, 0, topColor, 0, getHeight(), bottomColor));
        g2.fillRect(0, 0, getWidth(), getHeight());
        // The gradient is painted first and the button UI paints over it. Content area filling was
        // turned off in prepare, so the gradient stays visible underneath.
        super.paintComponent(g);
    }
}
