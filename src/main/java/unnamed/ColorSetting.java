/*
 * Exposes a color together with a flag telling whether that setting is enabled.
 */
package unnamed;

import java.awt.Color;

public interface ColorSetting {
    Color getColor();

    boolean isEnabled();
}
