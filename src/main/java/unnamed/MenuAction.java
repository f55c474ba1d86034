/*
 * Describes one button of a module's action panel and exposes its name, text, icon, tooltip and
 * colour through GridButton. The text and shortcut can be changed after construction, while the
 * other fields are final.
 */
package unnamed;

import java.awt.Color;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Akcja menu modułu (przycisk panelu akcji): tekst, ikona, nazwa polecenia, opis, kolor i klawisz
 */
class MenuAction implements GridButton {

    String text;
    final Action icon;
    final String name;
    final String tooltip;
    final Color color;
    /**
     * Starts as null and is set only after construction. None of this class's getters returns it.
     */
    Shortcut shortcut = null;

    MenuAction(String text, Action icon, String name, String tooltip, Color color) {
        this.text = text;
        this.icon = icon;
        this.name = name;
        this.tooltip = tooltip;
        this.color = color;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Action getIcon() {
        return icon;
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public Color getColor() {
        return color;
    }
}
