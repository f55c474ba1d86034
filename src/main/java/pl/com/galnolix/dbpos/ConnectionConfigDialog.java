/*
 * Collects database connection settings in a Swing frame and turns them into a saved
 * configuration. In PCM mode it asks for type, address, password and login; in POS mode it also
 * asks for a database operation, a register number and a serial key file. The constructor reads
 * defaults from context.context, builds the widgets and attaches listener classes that use this
 * class's package-visible fields and methods. onConfirm runs the licence and input checks, copies
 * the key file, then calls tryConnect. tryConnect either lists existing databases in a modal
 * dialog or creates a new or demo database. Saving goes through context.saveConnection and then
 * ends the process with System.exit.
 */
package pl.com.galnolix.dbpos;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileNameExtensionFilter;

import unnamed.BaseFrame;
import unnamed.EnumComboBox;
import unnamed.FileChooserFactory;
import unnamed.LayoutUtil;
import unnamed.ModalDialog;
import unnamed.ServerStartException;

public class ConnectionConfigDialog extends BaseFrame {

    /**
     * Writer used for saveConnection and createTestMarkerFile. Its nested context field supplies
     * the stored defaults (server, password, database type, demo flags) and receives the server
     * list and the demo flag.
     */
    public DatabaseConfigWriter context;

    private JButton clearKeyButton;
    EnumComboBox dbTypeCombo;
    JLabel addressInfoLabel;
    private JLabel dbTypeLabel;
    JLabel loginLabel;
    JLabel passwordLabel;
    private JLabel databaseLabel;
    private JLabel registerNumberLabel;
    JLabel serialKeyLabel;
    JPasswordField passwordField;
    JTextField loginField;
    JTextField addressField;
    JTextField keyFileField;
    private JButton browseButton;
    public JButton connectButton;
    private JButton cancelButton;
    /**
     * Modal dialog holding databaseListPanel. createDatabaseDialog creates it once, and tryConnect
     * shows it whenever a non-empty database list is loaded.
     */
    ModalDialog databaseDialog = null;
    private DbSelectPanel databaseListPanel = null;
    private ArrayList<String> databaseList = null;
    JComboBox operationCombo = null;
    JSpinner registerNumberSpinner;
    /**
     * True when context reports exchange-only. It selects the PCM title, layout and dialog name,
     * and it skips key, licence and register-number handling.
     */
    boolean pcmMode = false;

    /**
     * Set only in the constructor: 1 when context marks the database as demo, otherwise 0.
     * onConfirm tests this value, not the combo's current selection.
     */
    private int operationIndex = 0;
    /**
     * Indices into operationCombo's model. They must match the order of the three addElement calls
     * in the constructor.
     */
    private final int OPTION_CREATE_NEW = 0;
    private final int OPTION_CREATE_DEMO = 1;
    private final int OPTION_SELECT_FROM_LIST = 2;

    /**
     * Created only in POS mode. It stays null in PCM mode, which makes validateKey return false.
     */
    SerialFileReader keyValidator = null;
    private final String configFilePath;

    public boolean trialMode;
    /**
     * Reset by tryConnect, and for Sybase taken from the login field. Both save methods do nothing
     * while it is empty.
     */
    private String databaseName = "";
    @SuppressWarnings("FieldMayBeFinal")
    int registerNumber = 0;
    /**
     * Filled in saveNewDatabaseConfig with the fetched serial number, which is then passed to
     * saveConnection as the password.
     */
    private String adminPassword = "";
    private String lastError = "";

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    /**
     * Reads its defaults from context.context first, since the title, the operation index and the
     * spinner's start value depend on them.
     */
    public ConnectionConfigDialog(DatabaseConfigWriter context) {
        this.context = context;
        pcmMode = this.context.context.isExchangeOnly();
        configFilePath = this.context.context.getSerialPath();

        // A demo database preselects the second combo entry (index 1, OPTION_CREATE_DEMO) and sets
        // the register number to 1.
        operationIndex = this.context.context.isDemoDatabase() ? 1 : 0;
        trialMode = this.context.context.isDemoEnabled();
        
        if(operationIndex == 1) {
            registerNumber = 1;
        }

        if (pcmMode) {
            this.setTitle(MessagesBundle.getInstance().getString("TDbposMainFrame.Konfiguracja_polaczenia_do_bazy_PCM"));
        } else {
            this.setTitle(MessagesBundle.getInstance().getString("TDbposMainFrame.Konfiguracja_polaczenia_do_bazy_POS"));
        }

        dbTypeLabel = new JLabel(MessagesBundle.getInstance().getString("TDbposMainFrame.Typ_bazy_danych"));
        loginLabel = new JLabel(MessagesBundle.getInstance().getString("TDbposMainFrame.Login_administratora"));
        passwordLabel = new JLabel(MessagesBundle.getInstance().getString("TDbposMainFrame.Haslo_administratora"));
        addressInfoLabel = new JLabel();
        addressInfoLabel.setPreferredSize(new Dimension(270, 20));
        addressField = new JTextField();
        addressField.setPreferredSize(new Dimension(200, 20));
        addressField.addKeyListener(new FieldNavigationKeyListener(this));
        // Maps each DbType to its display name for the combo, whose selected value is later cast
        // back to DbType.
        EnumMap<DbType, String> mDbTypes = new EnumMap<>(DbType.class);
        for (DbType type : DbType.values()) {
            mDbTypes.put(type, type.getDisplayName());
        }
        dbTypeCombo = new EnumComboBox(DbType.class, mDbTypes);
        // SYBASE is selected first, then the type stored in context is selected over it.
        dbTypeCombo.setSelectedValue(DbType.SYBASE);
        dbTypeCombo.selectValue(this.context.context.getDbType());
        // Hint and address are computed only after the selection, because defaultPort and
        // getDefaultAddress read the combo's current type.
        addressInfoLabel.setText(buildAddressHint());
        addressField.setText(getDefaultAddress());
        // The listener is attached after the initial selection, so that selection cannot trigger
        // it.
        dbTypeCombo.addActionListener(new ConnectionTypeChangeListener(this));
        dbTypeCombo.addKeyListener(new FocusFieldOnEnterAdapter(this));

        passwordField = new JPasswordField();
        passwordField.setText(this.context.context.getPassword());
        passwordField.addKeyListener(new LoginKeyAdapter(this));
        loginField = new JTextField();
        // Starts as "sa" whatever the type. The type listener later replaces it with
        // defaultLogin().
        loginField.setText("sa");
        loginField.addKeyListener(new PasswordKeyAdapter(this));

        databaseLabel = new JLabel(MessagesBundle.getInstance().getString("TDbposMainFrame.BazaDanych"));
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(MessagesBundle.getInstance().getString("TDbposMainFrame.UtworzNowa"));
        model.addElement(MessagesBundle.getInstance().getString("TDbposMainFrame.UtworzNowaDemo"));
        model.addElement(MessagesBundle.getInstance().getString("TDbposMainFrame.WybierzZListy"));
        operationCombo = new JComboBox(model);
        // The index is set before the action listener is added, so the preset choice does not
        // reach DbTypeChangeListener.
        operationCombo.setSelectedIndex(operationIndex);
        operationCombo.setPreferredSize(new Dimension(180, 20));
        operationCombo.addKeyListener(new WidgetEnterFocusAdapter(this));

        registerNumberLabel = new JLabel(MessagesBundle.getInstance().getString("TDbposMainFrame.NrKasy"));
        // Register numbers range from 0 to 1000 in steps of 1. The same model is handed to the
        // listeners on the operation combo and the connect button.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(registerNumber, 0, 1000, 1);
        registerNumberSpinner = new JSpinner(spinnerModel);
        registerNumberSpinner.addKeyListener(new ButtonEnterFocusAdapter(this));
        operationCombo.addActionListener(new DbTypeChangeListener(this, spinnerModel));

        connectButton = new JButton(MessagesBundle.getInstance().getString("TDbposMainFrame.Polacz"));
        connectButton.addActionListener(new SpinnerChangeListener(this, spinnerModel));

        cancelButton = new JButton(MessagesBundle.getInstance().getString("TDbposMainFrame.Anuluj"));
        cancelButton.addActionListener(new CancelButtonListener(this));

        serialKeyLabel = new JLabel(MessagesBundle.getInstance().getString("TDbposMainFrame.Klucz_serializacyjny"));
        serialKeyLabel.setPreferredSize(new Dimension(460, 15));
        Font newLabelFont = new Font(serialKeyLabel.getFont().getName(), Font.BOLD, serialKeyLabel.getFont().getSize());
        serialKeyLabel.setFont(newLabelFont);
        keyFileField = new JTextField();
        keyFileField.setPreferredSize(new Dimension(395, 15));
        browseButton = new JButton("...");
        browseButton.addActionListener(new KeyFileChooseListener(this));
        clearKeyButton = new JButton("X");
        clearKeyButton.setForeground(Color.red);
        clearKeyButton.addActionListener(new KeyClearListener(this));

        if (pcmMode) {
            buildPcmLayout();
        } else {
            buildPosLayout();
        }

        // pack gives the frame its size from the chosen layout before the following calls run.
        this.pack();

        centerOnScreen();
        this.setResizable(false);
        createDatabaseDialog();

        this.setIconImage(new ImageIcon(getClass().getResource("/pl/com/galnolix/resources/pyramid.png")).getImage());

        addWindowListener(new WindowCloseListener(this));

        // Only POS mode checks a key. The serial path from context is loaded and put into the
        // field if its status is SUCCESS or UPGRADE_DEAD.
        if (!pcmMode) {
            keyValidator = new SerialFileReader();
            if (validateKey(configFilePath)) {
                keyFileField.setText(configFilePath);
            }
        }
    }

    /**
     * With forPort true it returns the selected type's default port, e.g. 5432 for POSTGRESQL.
     * With false it returns context's server host when that is non-blank, otherwise the type
     * default. Unlisted types give an empty string.
     */
    private String defaultPort(boolean forPort) {
        String port = forPort ? "" : context.context.getServerHost();
        if (port.isBlank()) {
            switch ((DbType) dbTypeCombo.getSelectedValue()) {
                case MySQL:
                    port = "3306";
                    break;
                case POSTGRESQL:
                    port = "5432";
                    break;
                case SYBASE:
                    port = "2638";
                    break;
                case MSSQL:
                    port = "52014";
                    break;
                default:
                    port = "";
            }
        }
        return port;
    }

    /**
     * Default admin login per type. SYBASE and any other unlisted type get an empty string.
     */
    final String defaultLogin() {
        String login = "";
        switch ((DbType) dbTypeCombo.getSelectedValue()) {
            case MySQL:
                login = "root";
                break;
            case POSTGRESQL:
                login = "postgres";
                break;
            case MSSQL:
                login = "sa";
                break;
        }
        return login;
    }

    /**
     * Four label/field rows in a 4x2 compact grid, with connect and cancel below. PCM mode has no
     * database choice, register number or key file.
     */
    @SuppressWarnings("unchecked")
    public void buildPcmLayout() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.add(dbTypeLabel);
        panel.add(dbTypeCombo);
        panel.add(addressInfoLabel);
        panel.add(addressField);
        panel.add(passwordLabel);
        panel.add(passwordField);
        panel.add(loginLabel);
        panel.add(loginField);
        LayoutUtil.makeCompactGrid(panel, 4, 2, 10, 10, 10, 10);

        JPanel nPanel = new JPanel(new FlowLayout());
        nPanel.add(connectButton);
        nPanel.add(cancelButton);

        JPanel cPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cPanel.add(panel);

        getContentPane().add(cPanel, BorderLayout.CENTER);
        getContentPane().add(nPanel, BorderLayout.SOUTH);
    }

    /**
     * Six label/field rows at the top, then a key section: the label above the path field, browse
     * and clear buttons. Connect and cancel go at the bottom.
     */
    @SuppressWarnings("unchecked")
    public void buildPosLayout() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.add(dbTypeLabel);
        panel.add(dbTypeCombo);
        panel.add(addressInfoLabel);
        panel.add(addressField);
        panel.add(passwordLabel);
        panel.add(passwordField);
        panel.add(loginLabel);
        panel.add(loginField);
        panel.add(databaseLabel);
        panel.add(operationCombo);
        panel.add(registerNumberLabel);
        panel.add(registerNumberSpinner);
        LayoutUtil.makeCompactGrid(panel, 6, 2, 10, 10, 10, 5);

        JPanel keyPanel1 = new JPanel(new SpringLayout());
        keyPanel1.add(serialKeyLabel);
        LayoutUtil.makeCompactGrid(keyPanel1, 1, 1, 9, 1, 1, 1);
        JPanel keyPanel2 = new JPanel(new SpringLayout());
        keyPanel2.add(keyFileField);
        keyPanel2.add(browseButton);
        keyPanel2.add(clearKeyButton);
        LayoutUtil.makeCompactGrid(keyPanel2, 1, 3, 9, 1, 1, 1);

        JPanel keyPanel = new JPanel(new SpringLayout());
        keyPanel.add(keyPanel1);
        keyPanel.add(keyPanel2);
        LayoutUtil.makeCompactGrid(keyPanel, 2, 1, 1, 1, 1, 1);

        JPanel nPanel = new JPanel(new FlowLayout());
        nPanel.add(connectButton);
        nPanel.add(cancelButton);

        JPanel cPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cPanel.add(panel);

        JPanel sPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sPanel.add(keyPanel);

        getContentPane().add(cPanel, BorderLayout.NORTH);
        getContentPane().add(sPanel, BorderLayout.CENTER);
        getContentPane().add(nPanel, BorderLayout.SOUTH);
    }

    //<editor-fold defaultstate="collapsed" desc="programowe wyświetlanie komunikatów">
    public void showWindow() {
        this.setVisible(true);
    }

    public void closeApplication() {
        this.setVisible(false);
        System.exit(0);
    }

    /**
     * Shows an error-styled box with a single OK button. The custom options array replaces the
     * YES_NO buttons.
     */
    public void showMessage(String title, String text) {
        JOptionPane.showOptionDialog(this, text, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                null, new String[]{"OK"}, null);
    }

    /**
     * Returns 0 for Tak, 1 for Nie (the default button) and -1 if the box is closed. Callers abort
     * only on 1, so closing the box lets them continue.
     */
    public int askYesNo(String title, String text) {
        String[] options = {MessagesBundle.getInstance().getString("TDbposMainFrame.Tak"), MessagesBundle.getInstance().getString("TDbposMainFrame.Nie")};
        return JOptionPane.showOptionDialog(this, text, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
    }

    /**
     * Same choices and return values as askYesNo, but with the error icon instead of the warning
     * icon.
     */
    public int confirmQuestion(String title, String text) {
        String[] options = {MessagesBundle.getInstance().getString("TDbposMainFrame.Tak"), MessagesBundle.getInstance().getString("TDbposMainFrame.Nie")};
        return JOptionPane.showOptionDialog(this, text, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, options[1]);
    }

    /**
     * Static, so it needs no parent frame. The wrapped, read-only area in a scroll pane holds long
     * error texts, and caret 0 keeps the view at the start.
     */
    public static void showLongMessage(String title, String message) {
        JTextArea ta = new JTextArea(10, 65);
        ta.setText(message);
        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        ta.setCaretPosition(0);
        ta.setEditable(false);
        JOptionPane.showMessageDialog(null, new JScrollPane(ta), title, JOptionPane.ERROR_MESSAGE);
    }
    //</editor-fold>

    private void createDatabaseDialog() {
        // DOCUMENT_MODAL makes setVisible(true) in tryConnect block until the list dialog is
        // closed.
        if (pcmMode) {
            databaseDialog = new ModalDialog(findWindow(this), MessagesBundle.getInstance().getString("TDbposMainFrame.Baza_PCM"), Dialog.ModalityType.DOCUMENT_MODAL);
        } else {
            databaseDialog = new ModalDialog(findWindow(this), MessagesBundle.getInstance().getString("TDbposMainFrame.Baza_POS"), Dialog.ModalityType.DOCUMENT_MODAL);
        }
        // The close listener disposes databaseDialog. The panel also receives this frame.
        databaseListPanel = new DbSelectPanel(new DatabaseDialogCloseListener(this), this);
        databaseDialog.add(databaseListPanel);

        databaseDialog.addWindowListener(new DatabaseDialogWindowListener(this));
    }

    public String buildConnectionUrl() {
        String dbPath = "";
        String addressField;
        switch ((DbType) dbTypeCombo.getSelectedValue()) {
            case MySQL:
                dbPath = "/" + getDatabaseName();
                break;
            case POSTGRESQL:
                // Without a database name, PostgreSQL points at the postgres database.
                if (getDatabaseName().isEmpty()) {
                    dbPath = "/postgres";
                } else {
                    dbPath = "/" + getDatabaseName();
                }
                break;
            case SYBASE:
                // For Sybase the login field text is used for both ENG and DBN.
                dbPath = new String(
                        "ENG=" + loginField.getText() + ";"
                        + "DBN=" + loginField.getText() + ";");
                break;
            case MSSQL:
                dbPath = "/" + getDatabaseName();
                break;
        }
        //1)usuniecie portu z adresu
        addressField = this.addressField.getText();
        String port = "";
        int slashAt = -1;
        // A comma takes precedence over a colon as the separator. The split happens only if a
        // separator exists and is not the last character, so "host," keeps its comma and leaves
        // the port empty.
        if ((slashAt = (addressField.indexOf(",") >= 0) ? addressField.indexOf(",") : addressField.indexOf(":")) >= 0
                && (slashAt + 1) < addressField.length()) {
            port = addressField.substring(slashAt + 1);
            addressField = addressField.substring(0, slashAt);
        }

        //2)skonstruowanie URL
        if (dbTypeCombo.getSelectedValue() == DbType.SYBASE) {
            addressField = (((DbType) dbTypeCombo.getSelectedValue()).getUrlPrefix() + dbPath + new String("LINKS=tcpip("
                    + "HOST=" + addressField + ":"
                    + "PORT=" + port + ")"));
        } else {
            addressField = (((DbType) dbTypeCombo.getSelectedValue()).getUrlPrefix() + addressField + ":" + port + dbPath);
        }
        return addressField;
    }

    public String getDriverName() {
        return ((DbType) dbTypeCombo.getSelectedValue()).getDriverClass();
    }
    public DbType getSelectedDbType() {
        return (DbType) dbTypeCombo.getSelectedValue();
    }

    /**
     * Walks up the parent chain until it reaches a Window, and returns null if there is none.
     */
    private Window findWindow(Component comp) {
        if (comp == null) {
            return null;
        }
        return (comp instanceof Window) ? (Window) comp : findWindow(comp.getParent());
    }

    public String getPassword() {
        // The password field returns a char array, which is copied into a String here.
        return new String(passwordField.getPassword());
    }

    public String getLogin() {
        return loginField.getText();
    }

    /**
     * Either lists existing databases (PCM mode or select-from-list) or creates a new or demo
     * database. Any error text returned is shown through showLongMessage.
     */
    private void tryConnect() {

        // Cleared first so that a name from an earlier attempt is not reused.
        setDatabaseName("");
        if (dbTypeCombo.getSelectedValue() == DbType.SYBASE) {
            // For Sybase the login field holds the database name.
            setDatabaseName(loginField.getText());
            boolean dbFileExist = false;
            try {
                // Sybase needs jodbc.jar in the working directory. Without it a message is shown
                // and nothing more is attempted.
                String templatePath = System.getProperty("user.dir");
                if (!templatePath.endsWith(File.separator)) {
                    templatePath += File.separator;
                }
                templatePath += "jodbc.jar";
                File temlpateFile = new File(templatePath);
                dbFileExist = temlpateFile.exists();
                if (!dbFileExist) {
                    showMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.Konfiguracja_polaczenia_do_bazy_Sybae"), MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_sterownika_ODBC_Sybase"));
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        String connectError = null;

        if (pcmMode || (!pcmMode && operationCombo.getSelectedIndex() == OPTION_SELECT_FROM_LIST)) {

            DbConnectionHelper dbConnection = new DbConnectionHelper(this);
            connectError = dbConnection.loadDatabaseList();
            // A null result from loadDatabaseList means success.
            if (connectError == null) {
                if (dbTypeCombo.getSelectedValue() == DbType.SYBASE) {
                    // Sybase skips the list and saves at once, which ends the process on success.
                    saveNewDatabaseConfig();
                    return;
                }

                databaseList = dbConnection.getDatabaseNames();
                // A null or empty list shows nothing and produces no error message.
                if (databaseList != null && databaseList.size() > 0) {
                    databaseListPanel.setDatabaseList(databaseList);
                    databaseDialog.setVisible(true);
                }
            }
        } else {

            // Stores in context whether the demo entry is selected, before DbSetup is created.
            context.context.setDemoDatabase(operationCombo.getSelectedIndex() == OPTION_CREATE_DEMO);
            DbSetup dbSetupDialog = new DbSetup(this);

            //1)Utworzenie bazy
            connectError = dbSetupDialog.createDatabase();
            //2)Wygenerowanie tabel
            if (connectError == null) {
                // Tables are created only if the database was created. The frame closes only when
                // both steps return null.
                connectError = dbSetupDialog.createTables();
                if (connectError == null) {
                    dispose();
                }
            }
        }

        if (connectError != null) {
            showLongMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.polaczenie_z_baza_danych"), connectError);
        }
    }

    /**
     * Called by tryConnect for Sybase. It fetches the database serial number to use as the
     * password, saves the connection and exits. It does nothing while no database name is set.
     */
    final void saveNewDatabaseConfig() {
        if (!getDatabaseName().isEmpty()) {
            if (databaseList != null) {
                databaseList.clear();
            }
            setAdminPassword("");
            String errorMessage = null;
            DbConnectionHelper dbConnection = new DbConnectionHelper(this);
            errorMessage = dbConnection.fetchSerialNumber();
            if (errorMessage == null) {
                setAdminPassword(dbConnection.serialNumber);
            } else {
                showMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.polaczenie_z_baza_danych"),
                        errorMessage);
                return;
            }
            try {
                if (dbTypeCombo.getSelectedValue() == DbType.SYBASE) {
                    // Sybase saves with user "dba"; other types use the database name as the user.
                    // The last argument is empty here, whereas saveConfig passes the register
                    // number.
                    context.saveConnection(getDriverName(), buildConnectionUrl(), "dba", getAdminPassword(), "");
                } else {
                    context.saveConnection(
                            getDriverName(), buildConnectionUrl(), getDatabaseName(),
                            getAdminPassword(), "");
                }
                context.createTestMarkerFile();
                // System.exit does not return, so after a successful save onConfirm never reaches
                // saveServerList.
                System.exit(0);
            } catch (ServerStartException ex) {
                // A failed save leaves the frame open after the message.
                ex.printStackTrace();
                showMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.Konfiguracja"),
                        MessagesBundle.getInstance().getString("TDbposMainFrame.Blad_zapisu_konfiguracji_polaczenia") + ex.getMessage());
            }
        }
    }

    /**
     * Saves the selected database with an empty password and the spinner's register number, then
     * exits. It does nothing while databaseName is empty.
     */
    final void saveConfig() {
        if (!getDatabaseName().isEmpty()) {
            try {
                if (dbTypeCombo.getSelectedValue() == DbType.MySQL) {
                    // For MySQL that exact query string is removed from the URL. replace leaves
                    // the URL unchanged if the string is not there.
                    context.saveConnection(getDriverName(), buildConnectionUrl().replace("?useUnicode=false&characterEncoding=cp1250&connectionCollation=cp1250_polish_ci", ""), getDatabaseName(), "", registerNumberSpinner.getValue().toString());
                } else {
                    context.saveConnection(getDriverName(), buildConnectionUrl(), getDatabaseName(), "", registerNumberSpinner.getValue().toString());
                }
                context.createTestMarkerFile();
                System.exit(0);
            } catch (ServerStartException ex) {
                ex.printStackTrace();
                showMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.Konfiguracja"),
                        MessagesBundle.getInstance().getString("TDbposMainFrame.Blad_zapisu_konfiguracji_polaczenia") + ex.getMessage());
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="obsługa klucza">
    final boolean validateKey(String filePath) {
        if(keyValidator == null) {
            return false;
        }
        boolean validKey = false;
        keyValidator.loadFromFile(filePath);
        //walidacja
        if (keyValidator.getStatus() == UpgradeStatus.SUCCESS) {
            validKey = true;
            serialKeyLabel.setForeground(Color.black);
            serialKeyLabel.setText(keyValidator.getReport());
        } else if (keyValidator.getStatus() == UpgradeStatus.UPGRADE_DEAD) {
            validKey = true; 
            serialKeyLabel.setForeground(Color.red);
            serialKeyLabel.setText(keyValidator.getReport());
        }
        return validKey;
    }

    final String chooseKeyFile() {
        String selectedKeyFile = null;
        String currentDir = null;
        // Start folder: the folder of the current field path if that file exists, else the folder
        // of configFilePath if it exists, else the working directory.
        if (!keyFileField.getText().isBlank() && Files.exists(new File(keyFileField.getText()).toPath())) {
            currentDir = new File(keyFileField.getText()).getParent();
        } else if (Files.exists(new File(configFilePath).toPath())) {
            currentDir = new File(configFilePath).getParent();
        } else {
            currentDir = System.getProperty("user.dir");
        }

        // Filters on .enc files but keeps the all-files filter available.
        final FileNameExtensionFilter filter = new FileNameExtensionFilter(
                MessagesBundle.getInstance().getString("TDbposMainFrame.Klucz_format"), "enc");
        JFileChooser fc = FileChooserFactory.createFileChooser(currentDir, "");
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(true);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setDialogTitle(MessagesBundle.getInstance().getString("TDbposMainFrame.Wybierz_klucz"));
        int dialogResult = fc.showOpenDialog(this);
        // The field changes only when a file is approved. On cancel, null is returned.
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
            selectedKeyFile = fc.getSelectedFile().getPath();
            keyFileField.setText(selectedKeyFile);
        }
        return selectedKeyFile;
    }
    //</editor-fold>

    private boolean checkLicense() {
        // Returns false only when the user answers Nie (1), so closing a prompt continues. PCM
        // mode skips every check.
        if (pcmMode) {
            return true;
        }
        // With no validator or no key path, asks whether to go on without a key.
        if (keyValidator == null || keyFileField.getText().isBlank()) {

            if (askYesNo(MessagesBundle.getInstance().getString("TDbposMainFrame.Weryfikacja_klucza_serialenc"),
                    MessagesBundle.getInstance().getString("TDbposMainFrame.BrakKlucza")) == 1) {
                return false;
            }
        } else if (!keyValidator.getErrorMessage().isEmpty()) {
            if (confirmQuestion(MessagesBundle.getInstance().getString("TDbposMainFrame.Weryfikacja_klucza_serialenc"),
                    keyValidator.getErrorMessage() + "\n" + MessagesBundle.getInstance().getString("TDbposMainFrame.Czy_kontynuowac")) == 1) {
                return false;
            }
        }

        if (keyValidator != null && !keyFileField.getText().isBlank()) {
            // A negative count skips the limit. Example: count 3 with spinner 5 asks for
            // confirmation, while spinner 3 passes.
            if (keyValidator.getKasCount() >= 0
                    && ((Integer) registerNumberSpinner.getValue()).intValue() > keyValidator.getKasCount()) {
                if (confirmQuestion(MessagesBundle.getInstance().getString("TDbposMainFrame.Rejestracja_kasy"),
                        MessagesBundle.getInstance().getString("TDbposMainFrame.Rejestracja_kasy_przekroczona_ilosc") 
                                + " (max: " + keyValidator.getKasCount() + ").\n" 
                                + MessagesBundle.getInstance().getString("TDbposMainFrame.Czy_kontynuowac")) == 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A blank address stops at once. A missing password, and in POS mode register number 0, only
     * prompt, and stop on Nie.
     */
    private boolean validateInput() {
        if (addressField.getText().isBlank()) {
            showMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.Parametry_polaczenia"),
                    MessagesBundle.getInstance().getString("TDbposMainFrame.Nie_podanu_adresu_SQL") + "\n"
                            + MessagesBundle.getInstance().getString("TDbposMainFrame.Nie_mozna_kontynuowac"));
            return false;
        }
        if ((passwordField.getPassword()).length == 0) {
            if (askYesNo(MessagesBundle.getInstance().getString("TDbposMainFrame.Parametry_polaczenia"),
                    MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_hasla") + "\n"
                            + MessagesBundle.getInstance().getString("TDbposMainFrame.Czy_kontynuowac")) == 1) {
                return false;
            }
        }

        if (!pcmMode) {
            if (((Integer) registerNumberSpinner.getValue()).intValue() == 0) {
                if (askYesNo(MessagesBundle.getInstance().getString("TDbposMainFrame.Parametry_polaczenia"),
                        MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_nr_kasy") + "\n"
                                + MessagesBundle.getInstance().getString("TDbposMainFrame.Czy_kontynuowac")) == 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the chosen key file through keyValidator when the path exists. An IOException is
     * printed and the connection attempt still goes ahead.
     */
    private void loadKeyFile() {
        if (pcmMode) {
            return;
        }
        if (!keyFileField.getText().isBlank() && new File(keyFileField.getText()).exists()) {
            try {
                keyValidator.copySerialFile(keyFileField.getText());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    final String buildAddressHint() {
        String addr = pcmMode?" 192.168.0.15,":" 127.0.0.1,";
        return MessagesBundle.getInstance().getString("TDbposMainFrame.Adres_IP_nr_portu")+addr+defaultPort(true);
    }
    final String getDefaultAddress() {
        String savedServer = context.context.getServer();
        if(!savedServer.isBlank()) {
            return savedServer;
        }
        if (pcmMode) {
            String pcmServer = context.context.getServerList(null);
            if (!pcmServer.isBlank()) {
                return pcmServer;
            }
            return "";
        }
        String typeServer = context.context.getServerList(getSelectedDbType());
        if (!typeServer.isBlank()) {
            return typeServer;
        }
        return "127.0.0.1," + defaultPort(false);
    }

    public int getRegisterNumber() {
        return registerNumber;
    }

    /**
     * Order: licence check, input check, key file copy, then tryConnect and storing the address.
     * When the frame was opened for a demo database, the first three steps are skipped.
     */
    final void onConfirm() {

        if (operationIndex != OPTION_CREATE_DEMO && checkLicense() == false) {
            return;
        }
        if (operationIndex != OPTION_CREATE_DEMO && validateInput() == false) {
            return;
        }
        if (!pcmMode && operationIndex != OPTION_CREATE_DEMO) {
            loadKeyFile();
        }
        tryConnect();
        // Runs whatever tryConnect's outcome, unless tryConnect has already ended the process.
        context.context.saveServerList(addressField.getText(), (DbType) dbTypeCombo.getSelectedValue());
    }

}
