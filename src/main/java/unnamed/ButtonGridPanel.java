/*
 * Builds a grid of JButtons from a ButtonGridModel, one per item. Each button is named after its
 * item's command and wired to a CommandForwarder that passes that name to the CommandListener.
 * initialize clears earlier buttons first, so calling it again rebuilds the grid. findButton
 * searches only the buttons made by the last initialize.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel przycisków z modelu ButtonGridModel; kliknięcie przekazuje nazwę polecenia do CommandListener
 */
class ButtonGridPanel extends JPanel {

    private final ArrayList<JButton> buttons = new ArrayList<JButton>();

    /**
     * @param defaultColumns liczba kolumn, gdy model jej nie podaje (0)
     * @param background tło panelu (null - domyślne)
     */
    void initialize(ButtonGridModel model, CommandListener listener, int defaultColumns, Font font,
            boolean focusable, boolean opaque, Color background) {
        removeAll();
        buttons.clear();
        // Uses the model's column count when positive, otherwise defaultColumns but never less
        // than 1. For example, model 0 with defaultColumns 0 gives one column. GridLayout with 0
        // rows adds rows as buttons are added.
        int columns = model.getColumns() > 0 ? model.getColumns() : Math.max(defaultColumns, 1);
        setLayout(new GridLayout(0, columns, 3, 3));
        setOpaque(opaque);
        if (background != null) {
            setBackground(background);
        }
        // Compact models draw icons at 75 percent of their size, others at 100.
        int iconScale = model.getCompact() ? 75 : 100;
        for (int i = 0; i < model.getCount(); i++) {
            GridButton item = model.getItem(i);
            JButton button = new JButton(item.getText(), item.getIcon() == null ? null : item.getIcon().getIcon(iconScale, false));
            button.setName(item.getName());
            button.setToolTipText(item.getTooltip());
            button.setFocusable(focusable);
            if (font != null) {
                button.setFont(font);
            }
            if (item.getColor() != null) {
                button.setBackground(item.getColor());
            }
            // A fixed preferred size is set only when the model gives a size and is not resizable;
            // otherwise the buttons size themselves.
            if (model.getSize() != null && !model.isResizable()) {
                button.setPreferredSize(model.getSize());
            }
            button.addActionListener(new CommandForwarder(listener, item.getName()));
            buttons.add(button);
            add(button);
        }
    }

    /** Przycisk polecenia name; null, gdy go nie ma */
    JButton findButton(String name) {
        for (JButton button : buttons) {
            // Calling name.equals means a null name throws NullPointerException, and buttons whose
            // item name is null never match.
            if (name.equals(button.getName())) {
                return button;
            }
        }
        return null;
    }

    @Override
    public Dimension getMaximumSize() {
        // Capping the maximum at the preferred size keeps box-style layouts from stretching the
        // grid.
        return getPreferredSize();
    }

    private static class CommandForwarder implements ActionListener {

        private final CommandListener listener;
        private final String command;

        CommandForwarder(CommandListener listener, String command) {
            this.listener = listener;
            this.command = command;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Every click sends the command name with an empty argument array and the originating
            // event.
            listener.handleCommand(command, new String[0], e);
        }
    }
}
