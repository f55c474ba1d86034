/*
 * Builds the module's button grid. A TileGridModel supplies the buttons and key bindings, and a
 * new ActionCommandHandler on the same module receives their commands; both go to the inherited
 * initialize.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import pl.com.galnolix.keyboard.KeyboardManager;

class StatusTilesPanel extends ButtonGridPanel {

    final StatusModule owner;

    StatusTilesPanel(StatusModule _statusModule, KeyboardManager _keyboard, Font _titleFont, boolean _useBackground,
            boolean _compactMode, int _horizontalAlignment, boolean _allowUnselect, Dimension _assumedSize, AppLogger _logger)
    {
        super();
        this.owner = _statusModule;

        // this.owner must be set first, because the model's constructor reaches the module through
        // owner.owner to build its actions.
        ButtonGridModel model = new TileGridModel(this, _keyboard, _useBackground, _compactMode, _assumedSize, _logger);

        CommandListener actionCommandHandler = new ActionCommandHandler(_statusModule);

        super.initialize(model, actionCommandHandler, _horizontalAlignment, _titleFont, _allowUnselect, true, null);

    }

}
