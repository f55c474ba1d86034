/*
 * Supplies the tile panel's grid with one button per menu action built by the module, plus fixed
 * layout hints. The constructor keeps only the non-null actions, in order. When a keyboard manager
 * is given, it registers each action's shortcut key to a handler that clicks the button bearing
 * the action's name. The getters then read only the stored list and settings.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

import pl.com.galnolix.keyboard.KeyHandler;
import pl.com.galnolix.keyboard.KeyboardManager;

class TileGridModel implements ButtonGridModel {

    final StatusTilesPanel owner;

    private boolean compact = false;

    private int columns = 0;

    private Dimension size = null;

    private java.util.ArrayList items = new ArrayList();

    TileGridModel(StatusTilesPanel _owner, KeyboardManager _keyboard, boolean _background, boolean _compactMode,
            Dimension _assumedSize, AppLogger _yLogger)
    {
        super();

        this.owner = _owner;

        // With a background the column count is 0, otherwise it is 3.
        if (_background) {
            this.columns = 0;
        } else {
            this.columns = 3;
        }

        this.compact = _compactMode;
        this.size = _assumedSize;

        MenuAction[] menuActions = owner.owner.buildActions();
        for (int i = 0; i < menuActions.length; i++) {
            MenuAction action = menuActions[i];
            // Null entries are skipped, so the item count can be smaller than the actions array
            // and indices follow the kept actions only.
            if (action != null) {
                items.add(action);

                //przyciski klawiaturowe
                if (_keyboard != null) {
                    // The handler holds the action name, not the button, and finds the button by
                    // that name when a key arrives.
                    KeyHandler keyHandler = new ButtonKeyHandler(_owner, action.name);

                    _keyboard.registerKey(action.shortcut.getKey(), keyHandler);
                }

            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridButton getItem(int _i) {
        // The stored MenuAction is cast to GridButton; an index outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return (GridButton) items.get(_i);
    }

    @Override
    public boolean getCompact() {
        return this.compact;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public int getColumns() {
        return this.columns;
    }

    @Override
    public Dimension getSize() {
        return this.size;
    }

}
