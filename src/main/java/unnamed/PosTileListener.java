/*
 * Handles a click on a register tile: it finds the PosRecord whose sequential id matches this
 * listener's id and shows an info dialog titled with name. describe builds the text from the
 * record's configuration, connection state and last error, then append adds the error, warning and
 * message sections in that fixed order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * Kliknięcie kafelka kasy: stan komunikacji kasy (ostatnia komunikacja, błędy, ostrzeżenia, komunikaty)
 */
class PosTileListener implements ActionListener {

    final StatusModule owner;
    final String name;
    final int id;

    PosTileListener(StatusModule owner, String name, int id) {
        this.owner = owner;
        this.name = name;
        this.id = id;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Linear scan over the owner's records; if no record carries this id, the click shows
        // nothing.
        Iterator it = owner.posRecords.values().iterator();
        while (it.hasNext()) {
            PosRecord pos = (PosRecord) it.next();
            if (pos.getId() == id) {
                owner.dialogs.showInfo(name, describe(pos));
                return;
            }
        }
    }

    static String describe(PosRecord pos) {
        // getConfig() is non-null only after PosRecord.update has run, since setUnreachable alone
        // does not set it.
        StringBuilder text = new StringBuilder(pos.getConfig().getCaption()).append('\n');
        text.append(pos.getConfig().getDetails()).append('\n');
        text.append(pos.isBroken() ? "Brak połączenia z ScServerem\n" : "Połączona z ScServerem\n");
        if (pos.getLastError() != null) {
            text.append("Ostatni błąd: ").append(pos.getLastError()).append('\n');
        }
        append(text, "Błędy kasy", pos.getErrors());
        append(text, "Ostrzeżenia", pos.getWarnings());
        append(text, "Komunikaty", pos.getMessages());
        return text.toString();
    }

    /**
     * An empty array adds no heading; each line goes under "title:" indented by two spaces.
     */
    private static void append(StringBuilder text, String title, String[] lines) {
        if (lines.length > 0) {
            text.append(title).append(":\n");
            for (String line : lines) {
                text.append("  ").append(line).append('\n');
            }
        }
    }
}
