/*
 * Builds, loads, checks and saves the ScServer connection settings: one main server, up to ten
 * additional servers, three minute thresholds and three option combos. getComponent must run
 * before load, because it creates the spinner, tab panel, text fields and combos that load fills.
 * load must run before save, which compares the form against the values load remembered and writes
 * only differences. The exceptions are the main server's two flags and every active additional
 * server, which are always written. The count spinner and ServerCountListener share serverCount
 * and serverTabsPanel so that one tab is shown per additional server.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

class ServerSettingsPanel implements ConfigPage {
    public ConfigFormFields mainServer;
    /**
     * Ten form field sets, created once in the constructor. Index i holds config slot i+1, and
     * entries stay in memory when their tabs are removed, so lowering then raising the spinner
     * brings the typed values back.
     */
    public ConfigFormFields[] additionalServers;
    JSpinner serverCountSpinner;
    /**
     * Ranges 1 to 11, so serverCount - 1 additional entries are active; load increments it for
     * each stored server and ServerCountListener overwrites it from the spinner.
     */
    Integer serverCount; // includes the main server
    private JPanel rootPanel;
    private JTextField clientTimeDiffField;
    private JTextField disconnectedMinField;
    private JTextField lostConnectionMinField;

    private String[] yesNoOptions;
    /**
     * Index-aligned with yesNoOptions: combo index 0 ("Nie") means false and index 1 ("Tak") means
     * true.
     */
    private boolean[] booleanValues;
    private JComboBox showJpcmReplCombo;
    private JComboBox skipCentralStockCombo;

    private String[] viewOptions;
    /**
     * Parallel to the labels from buildViewOptions: label index c selects defaultViewValues[c].
     */
    private ViewType[] defaultViewValues;
    private JComboBox defaultViewCombo;

    /**
     * Values as last read by load; save compares the form against them to decide what to write and
     * whether anything changed.
     */
    private ViewType defaultView;
    private boolean skipCentralStock;
    private boolean showJpcmRepl;
    private String hostIp;
    private String hostPort;
    private Integer clientTimeDiffMin;
    private Integer lostConnectionMin;
    private Integer disconnectedMin;
    /**
     * Set by save when at least one setting was written or removed; reported by isChanged.
     */
    private boolean changed;
    private JPanel contentPanel;
    /**
     * Shared with ServerCountListener, which clears and refills it on each spinner change.
     */
    JPanel serverTabsPanel;
    final ConfigWindow context;

    /**
     * Creates all ten additional form field sets up front and leaves every Swing component null
     * until getComponent; serverCount starts at 1, meaning only the main server.
     */
    ServerSettingsPanel(ConfigWindow context) {
        this.context = context;
        mainServer = new ConfigFormFields(context);
        additionalServers = new ConfigFormFields[10];
        serverCountSpinner = null;
        serverCount = 1;
        rootPanel = null;
        clientTimeDiffField = null;
        disconnectedMinField = null;
        lostConnectionMinField = null;

        yesNoOptions = new String[] {"Nie", "Tak"};
        booleanValues = new boolean[] {false, true};
        showJpcmReplCombo = null;
        skipCentralStockCombo = null;

        viewOptions = null;
        defaultViewValues = new ViewType[] {ViewType.POS_ALL, ViewType.SHOP_ALL, ViewType.SHOP_GROUPS};
        defaultViewCombo = null;

        skipCentralStock = true;
        showJpcmRepl = false;
        hostIp = null;
        hostPort = null;
        clientTimeDiffMin = null;
        lostConnectionMin = null;
        disconnectedMin = null;
        changed = false;
        contentPanel = null;
        serverTabsPanel = null;

        for (int c = 0; c < 10; ++c) {
            additionalServers[c] = new ConfigFormFields(context);
        }
    }

    @Override
    public void validate() throws ValidationException {
        // The main address only has to be non-empty.
        if (mainServer.nameField.getText().length() == 0) {
            throw new ValidationException("Błąd zapisu parametru: \"Adres programu ScServer \". Nieprawidłowy adres.");
        }

        // The port only has to parse as an int via Integer.valueOf; the parsed value is discarded.
        try {
            int dummy = Integer.valueOf(mainServer.codeField.getText()).intValue();
        } catch (NumberFormatException ex) {
            throw new ValidationException("Błąd zapisu parametru: \"Numer portu [min]\". Parametr może zawierać wyłącznie cyfry.");
        }

        // Each minute field is checked only once createTimeTab has created it; before getComponent
        // there is nothing to check.
        if (clientTimeDiffField != null) {
            try {
                int dummy = Integer.valueOf(clientTimeDiffField.getText()).intValue();
            } catch (NumberFormatException ex) {
                throw new ValidationException("Błąd zapisu parametru: \"Dozwolona różnica czasu między serwerem a klientem [min]\". "
                        + "Parametr może zawierać wyłącznie cyfry.");
            }
        }

        if (disconnectedMinField != null) {
            try {
                int dummy = Integer.valueOf(disconnectedMinField.getText()).intValue();
            } catch (NumberFormatException ex) {
                throw new ValidationException("Błąd zapisu parametru: \"Czas od ostatniego połączenie klienta interpretowany jako w ogóle niepołączony [min]\". "
                        + "Parametr może zawierać wyłącznie cyfry.");
            }
        }

        if (lostConnectionMinField != null) {
            try {
                int dummy = Integer.valueOf(lostConnectionMinField.getText()).intValue();
            } catch (NumberFormatException ex) {
                throw new ValidationException("Błąd zapisu parametru: \"Czas od ostatniego połączenie interpretowany jako utrata połączenia [min]\". "
                        + "Parametr może zawierać wyłącznie cyfry.");
            }
        }

        // Only the first serverCount - 1 additional servers are compared, and the main server is
        // not added to the set. Each key is the address text joined directly to the port text.
        // Example: two tabs both holding host a and port 5000 give the same key and fail.
        Set<String> addresses = new HashSet<String>();
        for (int c = 0; c < serverCount - 1; ++c) {
            String addr = additionalServers[c].nameField.getText() + additionalServers[c].codeField.getText();
            if (addresses.contains(addr)) {
                throw new ValidationException("Istnieją dwa takie same adresy dodatkowych serwerów");
            } else {
                addresses.add(addr);
            }
        }
    }

    @Override
    public void save() throws ServerStartException {
        // Resets changed so it reflects only this save; applied collects whether any write or
        // removal below happened.
        changed = false;
        boolean applied = false;
        String valueToSave;

        String newIp = mainServer.nameField.getText();
        ConfigStore cfg = Settings.getConfig();
        // hostIp is set only by load, so save needs load to have run first. The address is
        // compared ignoring case, so changing only its case writes nothing.
        if (!hostIp.equalsIgnoreCase(newIp)) {
            cfg.setString("ScsStatusPanel", "StatusHostIp", newIp);
            applied = true;
        }

        Integer newPort = Integer.valueOf(mainServer.codeField.getText());
        // Written when no port was stored (loaded as empty text) or when the numbers differ, so
        // "08080" typed against a stored "8080" counts as equal.
        if (hostPort.length() == 0 || Integer.valueOf(hostPort).intValue() != newPort.intValue()) {
            cfg.setInt("ScsStatusPanel", "StatusHostPort", newPort.intValue());
            applied = true;
        }

        // Both flag combos map index 1 to "Y" and anything else to "N"; they are written on every
        // save and do not set applied.
        valueToSave = (mainServer.optionCombo.getSelectedIndex() == 1) ? "Y" : "N";
        cfg.setString("ScsStatusPanel", "StatusTransmissionCompressed", valueToSave);

        valueToSave = (mainServer.secondOptionCombo.getSelectedIndex() == 1) ? "Y" : "N";
        cfg.setString("ScsStatusPanel", "StatusUseJsonFormat", valueToSave);

        // Each threshold is compared with the value load stored and written only when it differs;
        // these fields exist only after getComponent.
        if (clientTimeDiffField != null) {
            Integer newClientTimeDiffMin = Integer.valueOf(clientTimeDiffField.getText());
            if (clientTimeDiffMin.intValue() != newClientTimeDiffMin.intValue()) {
                cfg.setInt("ScsStatusPanel", "ClientServerTimeDiffAllowedMinutes", newClientTimeDiffMin.intValue());
                applied = true;
            }
        }

        if (disconnectedMinField != null) {
            Integer tmpDisconnectedMin = Integer.valueOf(disconnectedMinField.getText());
            if (disconnectedMin.intValue() != tmpDisconnectedMin.intValue()) {
                cfg.setInt("ScsStatusPanel", "StatusThresholdDisconnectedMin", tmpDisconnectedMin.intValue());
                applied = true;
            }
        }

        if (lostConnectionMinField != null) {
            Integer tmpLostConnectionMin = Integer.valueOf(lostConnectionMinField.getText());
            if (lostConnectionMin.intValue() != tmpLostConnectionMin.intValue()) {
                cfg.setInt("ScsStatusPanel", "StatusThresholdLostConnectionMin", tmpLostConnectionMin.intValue());
                applied = true;
            }
        }

        // The combo index picks the flag from booleanValues, so index 1 means true.
        if (showJpcmReplCombo != null) {
            boolean tmpShowJpcmRepl = booleanValues[showJpcmReplCombo.getSelectedIndex()];
            if (tmpShowJpcmRepl != this.showJpcmRepl) {
                cfg.setBoolean("Application", "ShowJPCMReplShops", tmpShowJpcmRepl);
                applied = true;
            }
        }

        if (skipCentralStockCombo != null) {
            boolean tmpSkipCentralStock = booleanValues[skipCentralStockCombo.getSelectedIndex()];
            if (tmpSkipCentralStock != this.skipCentralStock) {
                cfg.setBoolean("Application", "SkipCentralStock", tmpSkipCentralStock);
                applied = true;
            }
        }

        // defaultViewCombo exists even when createOptionsTab did not show it, so the view is
        // compared and saved in either case.
        if (defaultViewCombo != null) {
            ViewType tmpSelectedView = defaultViewValues[defaultViewCombo.getSelectedIndex()];
            if (defaultView != tmpSelectedView) {
                cfg.setString("ScsStatusPanel", "DefaultView", tmpSelectedView.toString());
                applied = true;
            }
        }

        // Config slots are numbered 1 to 10, and slot s comes from array index s - 1. Example:
        // serverCount 3 writes slots 1 and 2, and removes any of slots 3 to 10 that still hold an
        // IP.
        for (int s = 1; s <= 10; ++s) {
            try {
                if (s < serverCount) // Server to save/modify.
                {
                    cfg.setString("Servers", "ServerIp" + s, additionalServers[s - 1].nameField.getText());
                    cfg.setString("Servers", "ServerPort" + s, additionalServers[s - 1].codeField.getText());

                    valueToSave = (additionalServers[s - 1].optionCombo.getSelectedIndex() == 1) ? "Y" : "N";
                    cfg.setString("Servers", "ServerTransmissionCompressed" + s, valueToSave);

                    valueToSave = (additionalServers[s - 1].secondOptionCombo.getSelectedIndex() == 1) ? "Y" : "N";
                    cfg.setString("Servers", "ServerUseJsonFormat" + s, valueToSave);

                    // An active slot always counts as applied, even when its values are unchanged.
                    applied = true;
                } else

                    if (cfg.getString("Servers", "ServerIp" + Integer.toString(s)).length() > 0) {
                        // All four keys of an unused slot are removed together, but only when its
                        // stored IP is non-empty.
                        cfg.remove("Servers", "ServerIp" + s);
                        cfg.remove("Servers", "ServerPort" + s);
                        cfg.remove("Servers", "ServerTransmissionCompressed" + s);
                        cfg.remove("Servers", "ServerUseJsonFormat" + s);
                        applied = true;
                    }
            } catch (Exception e) {
                // A failure in one slot is printed, and the loop goes on to the next slot.
                e.printStackTrace();
            }
        }

        if (applied) {
            changed = true;
        }
    }

    /**
     * Labels in the same order as defaultViewValues; the shop-groups label is offered only when
     * the context enables shop groups, giving two or three options.
     */
    private String[] buildViewOptions() {
        if (context.shopGroupsEnabled) return new String[]{"Kasy", "Sklepy", "Grupy sklepów"};
        else return new String[]{"Kasy", "Sklepy"};
    }

    @Override
    public void load() {
        ConfigStore cfg = Settings.getConfig();

        // Missing main-server keys load as empty text; hostIp and hostPort keep the loaded strings
        // for save's comparison.
        hostIp = cfg.getStringOrDefault("ScsStatusPanel", "StatusHostIp", "");
        mainServer.nameField.setText(hostIp);

        hostPort = cfg.getStringOrDefault("ScsStatusPanel", "StatusHostPort", "");
        mainServer.codeField.setText(hostPort);

        String valueLoaded = cfg.getStringOrDefault("ScsStatusPanel", "StatusTransmissionCompressed", "");
        // Only an exact "Y" selects index 1; any other value leaves the combo's current selection.
        if (valueLoaded.equals("Y")) {
            mainServer.optionCombo.setSelectedIndex(1);
        }

        valueLoaded = cfg.getStringOrDefault("ScsStatusPanel", "StatusUseJsonFormat", "");
        if (valueLoaded.equals("Y")) {
            mainServer.secondOptionCombo.setSelectedIndex(1);
        }

        // Stored slots are packed into the array in order, skipping slots with an empty IP.
        // Example: slots 1 and 3 filled gives indices 0 and 1 and serverCount 3. Every value is
        // read before any field is set, so a slot that throws is skipped with the form untouched.
        for (int s = 1; s <= 10; ++s) {
            try {
                String ip = cfg.getString("Servers", "ServerIp" + Integer.toString(s));
                int port = cfg.getInt("Servers", "ServerPort" + Integer.toString(s));
                int notUsed = cfg.getInt("Servers", "ServerPort" + Integer.toString(s));
                boolean compressed = cfg.getString("Servers", "ServerTransmissionCompressed" + Integer.toString(s))
                        .equalsIgnoreCase("Y");
                boolean jsonFormat = cfg.getString("Servers", "ServerUseJsonFormat" + Integer.toString(s))
                        .equalsIgnoreCase("Y");

                if (!ip.equals("")) {
                    additionalServers[serverCount - 1].nameField.setText(ip);
                    additionalServers[serverCount - 1].codeField.setText(String.valueOf(port));

                    if (compressed) {
                        additionalServers[serverCount - 1].optionCombo.setSelectedIndex(1);
                    }

                    if (jsonFormat) {
                        additionalServers[serverCount - 1].secondOptionCombo.setSelectedIndex(1);
                    }

                    serverCount += 1;
                }
            } catch (Exception e) {
            }
        }

        // Missing thresholds default to 15, 1440 and 10 minutes respectively.
        if (clientTimeDiffField != null) {
            clientTimeDiffMin = cfg.getIntOrDefault("ScsStatusPanel", "ClientServerTimeDiffAllowedMinutes", 15);
            clientTimeDiffField.setText(String.valueOf(clientTimeDiffMin));
        }

        if (disconnectedMinField != null) {
            disconnectedMin = cfg.getIntOrDefault("ScsStatusPanel", "StatusThresholdDisconnectedMin", 1440);
            disconnectedMinField.setText(String.valueOf(disconnectedMin));
        }

        if (lostConnectionMinField != null) {
            lostConnectionMin = cfg.getIntOrDefault("ScsStatusPanel", "StatusThresholdLostConnectionMin", 10);
            lostConnectionMinField.setText(String.valueOf(lostConnectionMin));
        }

        // Finds the combo index whose booleanValues entry equals the stored flag: false selects 0
        // and true selects 1.
        if (showJpcmReplCombo != null) {
            this.showJpcmRepl = Settings.getAppOptions().isShowJpcmReplShops();
            for (int c = 0; c < booleanValues.length; ++c) {
                if (booleanValues[c] == this.showJpcmRepl) {
                    showJpcmReplCombo.setSelectedIndex(c);
                    break;
                }
            }
        }

        if (skipCentralStockCombo != null) {
            this.skipCentralStock = Settings.getAppOptions().isSkipCentralStock();
            for (int c = 0; c < booleanValues.length; ++c) {
                if (booleanValues[c] == this.skipCentralStock) {
                    skipCentralStockCombo.setSelectedIndex(c);
                    break;
                }
            }
        }

        // defaultViewValues is set in the constructor, so this block always runs and needs
        // viewOptions from createOptionsTab. A missing view setting falls back to SHOP_ALL.
        if (defaultViewValues != null) {
            String tmpDefaultViews = Settings.getStatusPanelOptions().getDefaultView();
            if (tmpDefaultViews != null) defaultView = ViewTypes.fromString(tmpDefaultViews);
            else defaultView = ViewType.SHOP_ALL;

            // A stored SHOP_GROUPS view has no label when only two exist, so the combo keeps its
            // first entry. Otherwise the matching index is selected, and a view with no match
            // leaves the selection alone.
            if (!(defaultView == ViewType.SHOP_GROUPS && viewOptions.length == 2)) {
                for (int c = 0; c < viewOptions.length; ++c) {
                    if (defaultViewValues[c] == defaultView) {
                        defaultViewCombo.setSelectedIndex(c);
                        break;
                    }
                }
            }
        }

        // Builds the tabs for the loaded servers. setValue fires ServerCountListener only if the
        // count differs from the spinner's value, and that listener then clears and rebuilds the
        // same tabs.
        refreshServerTabs();
        serverCountSpinner.setValue(serverCount);
    }

    /**
     * Appends one tab per active additional server (indices 0 to serverCount - 2) without clearing
     * the panel, so a rebuild needs removeAll first; then lays all children out in a single
     * column.
     */
    final void refreshServerTabs() {
        for (int c = 1; c < serverCount; ++c) {
            serverTabsPanel.add(createServerTab(c - 1));
        }

        LayoutUtil.makeCompactGrid(serverTabsPanel, serverTabsPanel.getComponentCount(), 1, 0, 0, 0, 10);
    }

    @Override
    public JComponent getComponent() {
        // Builds a new component tree on each call, and with it a new spinner, text fields and
        // combos in the fields that validate, save and load use.
        rootPanel = new JPanel();

        JTabbedPane mainTabbedPane = createMainTab();
        // The tab panel must exist before the listener is attached, since the listener clears and
        // refills it.
        serverTabsPanel = new JPanel(new SpringLayout());

        // The spinner starts at the current serverCount.
        serverCountSpinner = createServerCountSpinner();
        serverCountSpinner.addChangeListener(new ServerCountListener(this));
        JPanel serverCountPanel = new JPanel();
        serverCountPanel.add(new JLabel("Ilość ScServerów:"));
        serverCountPanel.add(serverCountSpinner);
        serverCountPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(serverCountPanel);
        contentPanel.add(mainTabbedPane);
        contentPanel.add(serverTabsPanel);

        JTabbedPane timePanel = createTimeTab();
        timePanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        contentPanel.add(timePanel);

        JTabbedPane optionsPanel = createOptionsTab();
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        contentPanel.add(optionsPanel);

        // Give the main and option tabs the width of the time tab
        Dimension timePanelDim = timePanel.getPreferredSize();
        mainTabbedPane.setPreferredSize(new Dimension((int) timePanelDim.getWidth(),
                                                      (int) mainTabbedPane.getPreferredSize().getHeight()));

        optionsPanel.setPreferredSize(new Dimension((int) timePanelDim.getWidth(),
                                                    (int) optionsPanel.getPreferredSize().getHeight()));

        rootPanel.add(contentPanel);
        return rootPanel;
    }

    private JTabbedPane createTimeTab() {
        JPanel inputPanel = new JPanel(new SpringLayout());

        JLabel clientTimeDiffLabel = new JLabel("Dozwolona różnica czasu między serwerem a klientem [min]");
        // Assigning these fields is what turns on the threshold checks in validate, save and load.
        clientTimeDiffField = new JTextField(5);
        inputPanel.add(clientTimeDiffLabel);
        inputPanel.add(clientTimeDiffField);

        JLabel lostConnectionLabel = new JLabel(
                "Czas od ostatniego połączenie interpretowany jako utrata połączenia [min]");
        lostConnectionMinField = new JTextField(5);
        inputPanel.add(lostConnectionLabel);
        inputPanel.add(lostConnectionMinField);

        JLabel disconnectedLabel = new JLabel(
                "Czas od ostatniego połączenie klienta interpretowany jako w ogóle niepołączony [min]");
        disconnectedMinField = new JTextField(5);
        inputPanel.add(disconnectedLabel);
        inputPanel.add(disconnectedMinField);

        // Three label-and-field pairs give three rows of two columns.
        LayoutUtil.makeCompactGrid(inputPanel, inputPanel.getComponentCount() / 2, 2, 10, 15, 10, 10);

        JTabbedPane tabbedPanel = new JTabbedPane();
        tabbedPanel.add("Parametry czasowe", inputPanel);
        tabbedPanel.setFocusable(false);

        return tabbedPanel;
    }

    private JTabbedPane createOptionsTab() {
        JPanel inputPanel = new JPanel(new SpringLayout());

        JLabel showJpcmReplLabel = new JLabel("Czy pokazać zakładkę sklepów JPCMRepla");
        // Both yes/no combos share yesNoOptions, so their indices line up with booleanValues.
        showJpcmReplCombo = new JComboBox<>(yesNoOptions);
        inputPanel.add(showJpcmReplLabel);
        JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        comboPanel.add(showJpcmReplCombo);
        inputPanel.add(comboPanel);

        JLabel skipCentralStockLabel = new JLabel("Czy pomijać magazyny centralne");
        skipCentralStockCombo = new JComboBox<>(yesNoOptions);
        JPanel comboPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        comboPanel2.add(skipCentralStockCombo);

        inputPanel.add(skipCentralStockLabel);
        inputPanel.add(comboPanel2);

        // The view combo is always created and stored, but it is placed in the grid only when the
        // context has a view switcher; the grid then has two or three rows.
        this.viewOptions = buildViewOptions();
        this.defaultViewCombo = new JComboBox<>(viewOptions);
        if (context.viewSwitcher != null) {
            inputPanel.add(new JLabel("Domyślny widok przy starcie programu"));
            JPanel defaultViewComboPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            defaultViewComboPanel.add(defaultViewCombo);
            inputPanel.add(defaultViewComboPanel);
        }

        LayoutUtil.makeCompactGrid(inputPanel, inputPanel.getComponentCount() / 2, 2, 10, 5, 10, 0);

        JTabbedPane tabbedPanel = new JTabbedPane();
        tabbedPanel.add("Parametry", inputPanel);
        tabbedPanel.setFocusable(false);

        return tabbedPanel;
    }

    /**
     * Lays out the main server's address and port on one row, then the compression and JSON combos
     * on their own rows, inside a single tab.
     */
    private JTabbedPane createMainTab() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Adres programu ScServer:"));
        panel.add(mainServer.nameField);

        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        panel2.add(new JLabel("Numer portu"));
        panel2.add(mainServer.codeField);

        JPanel hostPanel = new JPanel(new SpringLayout());
        hostPanel.add(panel);
        hostPanel.add(panel2);
        LayoutUtil.makeCompactGrid(hostPanel, 1, hostPanel.getComponentCount(), 0, 0, 0, 0);

        JPanel optionsPanel = new JPanel(new SpringLayout());
        JLabel label = new JLabel("Czy kompresować transmisje (wymagana Java 7) ");
        optionsPanel.add(label);
        optionsPanel.add(wrapInPanel(mainServer.optionCombo));
        LayoutUtil.makeCompactGrid(optionsPanel, 1, optionsPanel.getComponentCount(), 5, 0, 0, 0);

        JPanel secondOptionsPanel = new JPanel(new SpringLayout());
        label = new JLabel("Czy użyć w wymianie danych kodowania w formacie JSON ");
        secondOptionsPanel.add(label);
        secondOptionsPanel.add(wrapInPanel(mainServer.secondOptionCombo));
        LayoutUtil.makeCompactGrid(secondOptionsPanel, 1, secondOptionsPanel.getComponentCount(), 5, 0, 0, 0);

        JPanel verticalPanel = new JPanel(new SpringLayout());
        verticalPanel.add(hostPanel);
        verticalPanel.add(optionsPanel);
        verticalPanel.add(secondOptionsPanel);
        LayoutUtil.makeCompactGrid(verticalPanel, verticalPanel.getComponentCount(), 1, 0, 0, 0, 0);

        JTabbedPane serverTab = new JTabbedPane();
        serverTab.add("Parametry ScServer", verticalPanel);
        serverTab.setFocusable(false);
        serverTab.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

        return serverTab;
    }

    /**
     * Same layout as createMainTab but bound to additionalServers[c]; the components are the ones
     * stored in the array, so values typed into a tab survive its removal.
     */
    private JTabbedPane createServerTab(int c) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Adres programu ScServer:"));
        panel.add(additionalServers[c].nameField);

        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        panel2.add(new JLabel("Numer portu:"));
        panel2.add(additionalServers[c].codeField);

        JPanel hostPanel = new JPanel(new SpringLayout());
        hostPanel.add(panel);
        hostPanel.add(panel2);
        LayoutUtil.makeCompactGrid(hostPanel, 1, hostPanel.getComponentCount(), 0, 0, 0, 0);

        JPanel optionsPanel = new JPanel(new SpringLayout());
        JLabel label = new JLabel("Czy kompresować transmisje (wymagana Java 7) ");
        optionsPanel.add(label);
        optionsPanel.add(wrapInPanel(additionalServers[c].optionCombo));
        LayoutUtil.makeCompactGrid(optionsPanel, 1, optionsPanel.getComponentCount(), 5, 0, 0, 0);

        JPanel secondOptionsPanel = new JPanel(new SpringLayout());
        label = new JLabel("Czy użyć w wymianie danych kodowania w formacie JSON ");
        secondOptionsPanel.add(label);
        secondOptionsPanel.add(wrapInPanel(additionalServers[c].secondOptionCombo));
        LayoutUtil.makeCompactGrid(secondOptionsPanel, 1, secondOptionsPanel.getComponentCount(), 5, 0, 0, 0);

        JPanel verticalPanel = new JPanel(new SpringLayout());
        verticalPanel.add(hostPanel);
        verticalPanel.add(optionsPanel);
        verticalPanel.add(secondOptionsPanel);
        LayoutUtil.makeCompactGrid(verticalPanel, verticalPanel.getComponentCount(), 1, 0, 0, 0, 0);

        JTabbedPane serverTab = new JTabbedPane();
        serverTab.add("Parametry ScServer", verticalPanel);
        serverTab.setFocusable(false);
        serverTab.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

        return serverTab;
    }

    /**
     * Reports whether the last save wrote or removed anything; false before any save.
     */
    @Override
    public boolean isChanged() {
        return changed;
    }

    private JSpinner createServerCountSpinner() {
        JSpinner spinner = new JSpinner();
        // Range 1 to 11 in steps of 1: the main server plus at most ten additional ones, matching
        // the array length.
        spinner.setModel(new SpinnerNumberModel(serverCount, Integer.valueOf(1), Integer.valueOf(11), Integer.valueOf(1)));
        // Fixes the width at 40 while keeping the spinner's own preferred height.
        spinner.setPreferredSize(new Dimension(40, (int) spinner.getPreferredSize().getHeight()));
        return spinner;
    }

    /**
     * Right-aligns a component in a flow panel with horizontal gaps of 10 and vertical gaps of 5.
     */
    JPanel wrapInPanel(JComponent input) {
        JPanel output = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        output.add(input);
        return output;
    }
}
