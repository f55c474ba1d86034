/*
 * Draws the progress-spinner frames once, in the shared instance, as 12 icons of 16 by 16 pixels.
 * Each frame is a gray 270-degree arc whose start angle steps back by 360/count degrees. Shown in
 * order, the frames make the arc appear to rotate.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Klatki animacji postępu (obracający się łuk), wspólne dla wszystkich {@link ProgressAnimationWorker}.
 */
class ProgressAnimation {

    static final ProgressAnimation instance = new ProgressAnimation(12, 16);

    final Icon[] frames;

    private ProgressAnimation(int count, int size) {
        frames = new Icon[count];
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke(2));
            g.setColor(Color.GRAY);
            // The 2-pixel inset keeps the 2-pixel stroke inside the image. With 12 frames the
            // start angles are 0, -30, -60 and so on, down to -330 degrees.
            g.drawArc(2, 2, size - 4, size - 4, -i * 360 / count, 270);
            g.dispose();
            frames[i] = new ImageIcon(image);
        }
    }
}
