/*
 * Swing panel that edits the four database connection values of one configuration section. Its
 * fields are filled from DatabaseSettings on construction. When built with buttons, Save writes
 * the values back and closes the containing window only if saving succeeded, while Cancel closes
 * it without saving. Without buttons nothing in the panel itself saves, since save() is private.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * Panel edycji ustawień połączenia z bazą danych (jedna sekcja konfiguracji)
 */
public class DatabasePanel extends JPanel {

    private final DatabaseSettings settings;
    /**
     * The 30 is a column count that sets each field's preferred width, not a length limit.
     */
    private final JTextField driversField = new JTextField(30);
    private final JTextField connectStringField = new JTextField(30);
    private final JTextField userNameField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);

    /**
     * @param settings ustawienia sekcji bazy
     * @param withButtons czy panel ma przyciski Zapisz/Anuluj (zamykające okno panelu)
     */
    public DatabasePanel(DatabaseSettings settings, boolean withButtons) {
        super(new BorderLayout());
        this.settings = settings;

        JPanel fields = new JPanel(new SpringLayout());
        // Puts an empty 10-pixel margin outside a titled border that shows the section name.
        fields.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
                BorderFactory.createTitledBorder(settings.getSection())));
        fields.add(new JLabel("Sterownik JDBC:"));
        fields.add(driversField);
        fields.add(new JLabel("Adres bazy (ConnectString):"));
        fields.add(connectStringField);
        fields.add(new JLabel("Użytkownik:"));
        fields.add(userNameField);
        fields.add(new JLabel("Hasło:"));
        fields.add(passwordField);
        // Lays out the eight components added above as 4 rows by 2 columns; adding a label or
        // field means changing the row count too.
        LayoutUtil.layoutGrid(fields, 4, 2, 5, 5, 5, 5);
        add(fields, BorderLayout.CENTER);

        if (withButtons) {
            JPanel buttons = new JPanel();
            JButton saveButton = new JButton("Zapisz");
            // When saving fails the window stays open, after the error dialog, so the user can
            // correct the values.
            saveButton.addActionListener(this::saveAndClose);
            buttons.add(saveButton);
            JButton cancelButton = new JButton("Anuluj");
            cancelButton.addActionListener(ev -> close());
            buttons.add(cancelButton);
            add(buttons, BorderLayout.SOUTH);
        }
        // Runs last, so the fields show the stored values; a missing key shows as an empty field.
        refresh();
    }

    /** Wczytanie pól z konfiguracji */
    private void refresh() {
        driversField.setText(settings.getValue(DatabaseSettings.DRIVERS));
        connectStringField.setText(settings.getValue(DatabaseSettings.CONNECT_STRING));
        userNameField.setText(settings.getValue(DatabaseSettings.USER_NAME));
        passwordField.setText(settings.getValue(DatabaseSettings.PASSWORD));
    }

    /** Zapis pól do konfiguracji */
    private boolean save() {
        // The text fields are trimmed, but the password is stored exactly as typed, keeping any
        // leading or trailing spaces.
        return settings.save(driversField.getText().trim(), connectStringField.getText().trim(),
                userNameField.getText().trim(), new String(passwordField.getPassword()));
    }

    private void saveAndClose(ActionEvent ev) {
        if (save()) {
            close();
        }
    }

    private void close() {
        // Returns null when the panel is not inside a window; in that case nothing is closed.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }
}
