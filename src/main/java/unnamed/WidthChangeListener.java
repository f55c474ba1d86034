/*
 * Called on every width spinner change. It marks the panel modified and refreshes the preview.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WidthChangeListener implements ChangeListener {
    
    final ConfigTilePanel owner;

    WidthChangeListener(ConfigTilePanel owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Set even when the width returns to its stored value, so hasChanges still reports a
        // change.
        owner.modified = true;
        owner.refreshPreview();
    }
}
