/*
 * Builds and runs the main window of an API simulator: a left column of tabbed command forms whose
 * buttons are each given a RequestActionListener bound to an ApiCommand, and a right area that
 * switches between a receipt view and a result table. The constructor lays out the frame, fills
 * the five tab panels and the status bar, then registers the frame with the controller and starts
 * it. The controller reports back through the SimulatorListener methods, which update labels,
 * receipt rows and the table. The card names "receipt" and "data" tie the layout code to the
 * response handling.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.ApiCommand;

/**
 * The ParameterField and check-box fields are package-visible, and each ParameterField is
 * constructed with this frame as its first argument.
 */
public class SimulatorFrame extends JFrame implements SimulatorListener {

    SimulatorController controller;
    ApiConnection client;

    private JPanel contentPanel = new JPanel();
    private JPanel receiptPanel = new JPanel();
    /**
     * Holds two cards, "receipt" with the scrollable position rows and "data" with the result
     * table; onResponse picks the visible one by these names.
     */
    private JPanel cardPanel;
    private JPanel dataPanel = new JPanel();

    /**
     * buildMainLayout replaces this initial panel with a new one and adds that one to the frame,
     * and buildStatusBar fills whatever this field then holds, so buildStatusBar must run after
     * buildMainLayout or the status bar lands in a panel that is never shown.
     */
    private JPanel statusPanel = new JPanel();

    /**
     * These five panels are put into tabs by buildMainLayout while still empty and are filled
     * later by their own build methods; that works only because the same instances are kept in
     * these fields.
     */
    private JPanel transactionPanel = new JPanel();
    private JPanel cashierPanel = new JPanel();
    private JPanel productsPanel = new JPanel();
    private JPanel groupsPanel = new JPanel();

    private JPanel configPanel = new JPanel();

    private JTable resultTable;
    private CardLayout cardLayout;

    /**
     * positionsSpacer is added before any row on every rebuild; its weighty of 1 takes all spare
     * height, so the rows stay packed at the top of the scroll area.
     */
    private JPanel positionsPanel;
    private JPanel positionsSpacer;
    private JLabel stateLabel = new JLabel("");
    private JLabel connectionLabel = new JLabel("");
    /**
     * The total, discount and remaining labels created here are replaced in buildMainLayout by
     * right-aligned labels; only those replacements are shown and written by onResponse.
     */
    private JLabel totalLabel = new JLabel("");
    private JLabel discountLabel = new JLabel("");
    private JLabel remainsToPayLabel = new JLabel("");

    /**
     * Written by all three listener methods: red text for API errors, blue for the cashier role
     * and for showMessage notes, and cleared on a response without error and on every connection
     * change.
     */
    JLabel messageLabel = new JLabel("");

    private Font smallFont = new Font("Calibri", Font.PLAIN, 12);
    private Font normalFont = new Font("Calibri", Font.PLAIN, 14);
    private Font boldFont = new Font("Calibri", Font.BOLD, 14);

    ParameterField languageField;

    ParameterField barcodeField;
    ParameterField quantityField;
    ParameterField weightField;
    ParameterField removePositionIdField;
    ParameterField changePositionIdField;
    ParameterField changeQuantityField;
    ParameterField taxIdField;
    ParameterField discountPositionIdField;
    ParameterField itemDiscountValueField;
    ParameterField itemDiscountTypeField;
    ParameterField discountValueField;
    ParameterField discountTypeField;
    ParameterField customerCardCodeField;
    ParameterField telephoneNumberField;
    ParameterField paymentIdField;
    ParameterField amountField;

    ParameterField cashierLoginField;
    ParameterField cashierPasswordField;
    ParameterField cashierCardCodeField;
    ParameterField loginFieldSecond;
    ParameterField passwordFieldSecond;
    ParameterField cardCodeFieldSecond;
    ParameterField operationIdField;

    ParameterField productIdField;
    ParameterField productNameField;
    ParameterField productBarcodeField;
    ParameterField productGroupIdField;
    JCheckBox ageRequiredCheckBox;
    JCheckBox weightRequiredCheckBox;
    JCheckBox quantityRequiredCheckBox;
    JCheckBox priceRequiredCheckBox;
    JCheckBox visualVerifyRequiredCheckBox;
    JCheckBox lightWeightCheckBox;

    ParameterField groupIdField;
    ParameterField groupNameField;

    /**
     * Height used to size receipt rows; 0 means it has not been measured yet, and showPositions
     * sets it from the positions panel's height plus 10.
     */
    private int positionsHeight = 0;

    /**
     * Any Throwable thrown while building the UI is printed and swallowed, so the frame may end up
     * partly built, yet the controller is still hooked up and started afterwards.
     */
    public SimulatorFrame(SimulatorController controller, ApiConnection client) {

        this.controller = controller;
        this.client = client;

        try {
            // Runs first because it creates the card panel, the content panel and the status panel
            // that the later build methods and the listener methods rely on.
            buildMainLayout();

            buildTransactionPanel();
            buildCashierPanel();
            buildConfigPanel();
            buildProductsPanel();
            buildGroupsPanel();

            buildStatusBar();

            // Lays out the component tree once every panel has been filled.
            validate();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The frame is registered as listener before start is called, so the controller already
        // holds it when it starts.
        controller.setListener(this);
        controller.start();
    }

    /**
     * The frame is fixed at 800 by 600 pixels and cannot be resized, so a size taken once from a
     * child panel, such as positionsHeight, stays in step with the window.
     */
    private void buildMainLayout() {

        this.setIconImage(new ImageIcon(this.getClass().getResource(
                "/pl/com/galnolix/sco/insco/sim/iconSimSCO.png")).getImage());

        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setTitle("inSCO API Simulator 0.92");
        this.setSize(new Dimension(800, 600));
        this.setLocation(50, 50);
        this.setResizable(false);

        JPanel framePanel = new JPanel(new BorderLayout());

        JTabbedPane tabbedPane1 = new JTabbedPane();

        JPanel tab1Panel = new JPanel(new BorderLayout());
        tab1Panel.add(transactionPanel, BorderLayout.PAGE_START);
        tabbedPane1.addTab("Transaction", tab1Panel);

        JPanel tab2Panel = new JPanel(new BorderLayout());
        tab2Panel.add(cashierPanel, BorderLayout.PAGE_START);
        tabbedPane1.addTab("Cashier", tab2Panel);

        JPanel tab3Panel = new JPanel(new BorderLayout());
        tab3Panel.add(configPanel, BorderLayout.PAGE_START);
        tabbedPane1.addTab("Config", tab3Panel);

        JPanel tab4Panel = new JPanel(new BorderLayout());
        tab4Panel.add(productsPanel, BorderLayout.PAGE_START);
        tabbedPane1.addTab("Products", tab4Panel);

        JPanel tab5Panel = new JPanel(new BorderLayout());
        tab5Panel.add(groupsPanel, BorderLayout.PAGE_START);
        tabbedPane1.addTab("Groups", tab5Panel);

        // The custom UI is installed after all five tabs are added; it removes the content border
        // so the tab panels sit flush with the tab area.
        tabbedPane1.setUI(new ContentlessTabbedPaneUI(this));

        // c serves the totals panel and c1 the log panel; each is reused for every cell, so only
        // gridx, gridy and gridwidth are changed between adds while fill, insets and weights carry
        // over.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 2;
        c.weighty = 1;

        GridBagConstraints c1 = new GridBagConstraints();
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.insets = new Insets(0, 0, 0, 0);
        c1.weightx = 2;
        c1.weighty = 1;

        JPanel logPanel = new JPanel(new GridBagLayout());

        JPanel rightPanel = new JPanel(new GridBagLayout());

        JToggleButton l = new JToggleButton("Log");
        // The listener is attached before setSelected(true), so the selection change fires one
        // item event to PanelVisibilityListener while the window is still being built.
        l.addItemListener(new PanelVisibilityListener(this));
        // Spans both columns so this toggle sits above the two option toggles in the next row.
        c1.gridwidth = 2;
        c1.gridx = 0;
        c1.gridy = 0;
        logPanel.add(l, c1);
        l.setSelected(true);


        JToggleButton op1 = new JToggleButton("Log - ping");
        op1.addItemListener(new FirstOptionListener(this));
        c1.gridwidth = 1;
        c1.gridx = 0;
        c1.gridy = 1;
        logPanel.add(op1, c1);

        JToggleButton op2 = new JToggleButton("Log - bytes");
        op2.addItemListener(new SecondOptionListener(this));
        c1.gridwidth = 1;
        c1.gridx = 1;
        c1.gridy = 1;
        logPanel.add(op2, c1);

        c1.gridwidth = 1;
        c1.gridx = 1;
        c1.gridy = 2;
        // A blank label in row 2 leaves a gap under the two option toggles.
        JLabel d = new JLabel("   ");
        logPanel.add(d, c1);

        // Two-column grid: titles in column 0 and right-aligned values in column 1, rows 0 to 2
        // for discount, remaining amount and total, row 3 for the customer language buttons.
        JLabel discountLabelTitle = new JLabel("Discount:");
        discountLabelTitle.setFont(normalFont);
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        rightPanel.add(discountLabelTitle, c);

        // Replaces the label made at field declaration; onResponse writes its text into this
        // instance.
        discountLabel = new JLabel("", SwingConstants.RIGHT);
        discountLabel.setFont(boldFont);
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 0;
        rightPanel.add(discountLabel, c);

        JLabel remainsToPayLabelTitle = new JLabel("RemainsToPay:");
        remainsToPayLabelTitle.setFont(normalFont);
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        rightPanel.add(remainsToPayLabelTitle, c);

        remainsToPayLabel = new JLabel("", SwingConstants.RIGHT);
        remainsToPayLabel.setFont(boldFont);
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 1;
        rightPanel.add(remainsToPayLabel, c);

        JLabel totalLabelTitle = new JLabel("Total:");
        totalLabelTitle.setFont(normalFont);
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 2;
        rightPanel.add(totalLabelTitle, c);

        totalLabel = new JLabel("", SwingConstants.RIGHT);
        totalLabel.setFont(boldFont);
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 2;
        rightPanel.add(totalLabel, c);

        final JButton langCustPL = new JButton("PL");
        // Both buttons send ApiCommand.Language with "Customer" and a language code as extra
        // arguments; the Cashier tab has the same pair with "Cashier".
        langCustPL.addActionListener(new RequestActionListener(this, ApiCommand.Language, "Customer", "PL"));
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 3;
        rightPanel.add(langCustPL, c);

        final JButton langCustEN = new JButton("EN");
        langCustEN.addActionListener(new RequestActionListener(this, ApiCommand.Language, "Customer", "EN"));
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 3;
        rightPanel.add(langCustEN, c);

        // Left half of the window: log toggles on top, the tabs in the middle, totals and language
        // buttons at the bottom.
        JPanel rightTopPanel = new JPanel(new BorderLayout());
        rightTopPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rightTopPanel.add(logPanel, BorderLayout.NORTH);
        rightTopPanel.add(tabbedPane1, BorderLayout.CENTER);
        rightTopPanel.add(rightPanel, BorderLayout.SOUTH);

        // A CardLayout shows the first card added, "receipt", until onResponse switches to
        // another.
        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(this.cardLayout);
        // Alpha 0 gives a fully transparent background.
        this.cardPanel.setBackground(new Color(255, 255, 255, 0));

        this.positionsPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c2 = new GridBagConstraints();
        // REMAINDER puts each component on its own grid row; weights of 1 let the spacer take all
        // spare width and height.
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.weightx = 1.0;
        c2.weighty = 1.0;

        positionsSpacer = new JPanel();

        positionsPanel.add(positionsSpacer, c2);

        // With no horizontal scrollbar, each row has to fit the width that showPositions passes in
        // from positionsPanel.getWidth().
        JScrollPane scrollPane = new JScrollPane(positionsPanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBackground(new Color(255, 255, 255, 0));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Each wheel or arrow step scrolls 20 pixels instead of the default small step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        verticalScrollBar.setBackground(new Color(240, 240, 240, 255));
        verticalScrollBar.setUI(new WhiteThumbScrollBarUI());

        this.receiptPanel.setLayout(new BorderLayout());
        this.receiptPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.receiptPanel.setBackground(new Color(255, 255, 255, 0));
        this.receiptPanel.add(scrollPane);

        this.resultTable = new JTable();

        this.dataPanel.setLayout(new BorderLayout());

        this.resultTable.setFont(smallFont);
        this.resultTable.getTableHeader().setFont(normalFont);

        JScrollPane tableScrollPane = new JScrollPane(resultTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScrollPane.setBackground(new Color(255, 255, 255, 255));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

        JScrollBar tableVerticalBar = tableScrollPane.getVerticalScrollBar();
        tableVerticalBar.setBackground(new Color(240, 240, 240, 255));
        tableVerticalBar.setUI(new WhiteThumbScrollBarUI());

        // Lets the table background cover the whole viewport even when only a few rows are
        // present.
        this.resultTable.setFillsViewportHeight(true);
        // Columns keep their own widths until onResponse sets a model and switches to
        // AUTO_RESIZE_ALL_COLUMNS.
        this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        this.dataPanel.add(tableScrollPane, BorderLayout.CENTER);

        // These card names must match the strings passed to cardLayout.show in onResponse.
        this.cardPanel.add("receipt", this.receiptPanel);
        this.cardPanel.add("data", this.dataPanel);

        // One row of two equal columns with 10-pixel gaps: the controls on the left, the card
        // panel on the right.
        this.contentPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        this.contentPanel.add(rightTopPanel);
        this.contentPanel.add(this.cardPanel);

        // This new panel replaces the one from the field declaration and is the instance
        // buildStatusBar fills.
        this.statusPanel = new JPanel();

        framePanel.add(this.contentPanel, BorderLayout.CENTER);
        framePanel.add(this.statusPanel, BorderLayout.SOUTH);

        this.add(framePanel);
    }

    /**
     * The 15-row grid matches the 15 components added below: 13 command rows, one blank label and
     * the State and GetWeight row. Each command row is a 1x2 grid with the button on the left and
     * its parameter fields, or an empty panel, on the right, so every button keeps the same width.
     */
    private void buildTransactionPanel() {

        this.transactionPanel.setLayout(new GridLayout(15, 1));

        JPanel panel1 = new JPanel(new GridLayout(1, 2));
        JButton open = new JButton("Open");
        open.addActionListener(new RequestActionListener(this, ApiCommand.TransactionOpen));
        JPanel panel11 = new JPanel(new GridLayout(1, 1));

        // Several field names repeat across rows (positionId, quantity, value, type), so each row
        // has its own ParameterField held in its own field.
        this.languageField = new ParameterField(this, "language");

        panel11.add(this.languageField);
        panel1.add(open);
        panel1.add(panel11);
        transactionPanel.add(panel1);

        JPanel panel2 = new JPanel(new GridLayout(1, 2));
        JButton additem = new JButton("AddItem");
        additem.addActionListener(new RequestActionListener(this, ApiCommand.TransactionAddItem));
        JPanel panel22 = new JPanel(new GridLayout(1, 3));
        this.barcodeField = new ParameterField(this, "barcode");
        this.quantityField = new ParameterField(this, "quantity");
        this.weightField = new ParameterField(this, "weight");
        panel22.add(this.barcodeField);
        panel22.add(this.quantityField);
        panel22.add(this.weightField);
        panel2.add(additem);
        panel2.add(panel22);
        transactionPanel.add(panel2);

        JPanel panel3 = new JPanel(new GridLayout(1, 2));
        JButton removeitem = new JButton("RemoveItem");
        removeitem.addActionListener(new RequestActionListener(this, ApiCommand.TransactionRemoveItem));
        JPanel panel33 = new JPanel(new GridLayout(1, 1));
        this.removePositionIdField = new ParameterField(this, "positionId");
        panel33.add(this.removePositionIdField);
        panel3.add(removeitem);
        panel3.add(panel33);
        transactionPanel.add(panel3);

        JPanel panel10 = new JPanel(new GridLayout(1, 2));
        JButton changeQuantity = new JButton("ChangeItemQuantity");
        changeQuantity.addActionListener(new RequestActionListener(this, ApiCommand.TransactionChangeItemQuantity));
        JPanel panel110 = new JPanel(new GridLayout(1, 2));
        this.changePositionIdField = new ParameterField(this, "positionId");
        this.changeQuantityField = new ParameterField(this, "quantity");
        panel110.add(this.changePositionIdField);
        panel110.add(this.changeQuantityField);
        panel10.add(changeQuantity);
        panel10.add(panel110);
        transactionPanel.add(panel10);

        JPanel panel4 = new JPanel(new GridLayout(1, 2));
        JButton taxid = new JButton("TaxId");
        taxid.addActionListener(new RequestActionListener(this, ApiCommand.TransactionTaxId));
        JPanel panel44 = new JPanel(new GridLayout(1, 1));
        this.taxIdField = new ParameterField(this, "taxId");
        panel44.add(this.taxIdField);
        panel4.add(taxid);
        panel4.add(panel44);
        transactionPanel.add(panel4);

        JPanel panel13 = new JPanel(new GridLayout(1, 2));
        // Takes no parameters; the empty panel beside it keeps the button at half width like the
        // rows above.
        JButton taxid2 = new JButton("TaxIdClear");
        taxid2.addActionListener(new RequestActionListener(this, ApiCommand.TransactionTaxIdClear));
        JPanel panel133 = new JPanel(new GridLayout(1, 1));
        panel13.add(taxid2);
        panel13.add(panel133);
        transactionPanel.add(panel13);

        JPanel panel14 = new JPanel(new GridLayout(1, 2));
        JButton addItemDiscount = new JButton("AddItemDiscount");
        addItemDiscount.addActionListener(new RequestActionListener(this, ApiCommand.TransactionAddItemDiscount));
        // A GridLayout with a fixed row count ignores the column count, so the three fields added
        // here are laid out in three columns, not two.
        JPanel panel111 = new JPanel(new GridLayout(1, 2));
        this.discountPositionIdField = new ParameterField(this, "positionId");
        this.itemDiscountValueField = new ParameterField(this, "value");
        this.itemDiscountTypeField = new ParameterField(this, "type");
        panel111.add(this.discountPositionIdField);
        panel111.add(this.itemDiscountValueField);
        panel111.add(this.itemDiscountTypeField);
        panel14.add(addItemDiscount);
        panel14.add(panel111);
        transactionPanel.add(panel14);

        JPanel panel5 = new JPanel(new GridLayout(1, 2));
        JButton adddiscount = new JButton("AddDiscount");
        adddiscount.addActionListener(new RequestActionListener(this, ApiCommand.TransactionAddDiscount));
        JPanel panel55 = new JPanel(new GridLayout(1, 2));
        this.discountValueField = new ParameterField(this, "value");
        this.discountTypeField = new ParameterField(this, "type");
        panel55.add(this.discountValueField);
        panel55.add(this.discountTypeField);
        panel5.add(adddiscount);
        panel5.add(panel55);
        transactionPanel.add(panel5);

        JPanel panel6 = new JPanel(new GridLayout(1, 2));
        JButton addcustomer = new JButton("AddCustomer");
        addcustomer.addActionListener(new RequestActionListener(this, ApiCommand.TransactionAddCustomer));
        JPanel panel66 = new JPanel(new GridLayout(1, 2));
        this.customerCardCodeField = new ParameterField(this, "cardCode");
        this.telephoneNumberField = new ParameterField(this, "telephoneNumber");
        panel66.add(this.customerCardCodeField);
        panel66.add(this.telephoneNumberField);

        panel6.add(addcustomer);
        panel6.add(panel66);
        transactionPanel.add(panel6);

        JPanel panel7 = new JPanel(new GridLayout(1, 2));
        JButton summary = new JButton("Summary");
        summary.addActionListener(new RequestActionListener(this, ApiCommand.TransactionSummary));
        JPanel panel77 = new JPanel(new GridLayout(1, 1));
        panel7.add(summary);
        panel7.add(panel77);
        transactionPanel.add(panel7);

        JPanel panel8 = new JPanel(new GridLayout(1, 2));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new RequestActionListener(this, ApiCommand.TransactionCancel));
        JPanel panel88 = new JPanel(new GridLayout(1, 1));
        panel8.add(cancel);
        panel8.add(panel88);
        transactionPanel.add(panel8);

        JPanel panel9 = new JPanel(new GridLayout(1, 2));
        JButton payment = new JButton("Payment");
        payment.addActionListener(new RequestActionListener(this, ApiCommand.TransactionPayment));
        JPanel panel99 = new JPanel(new GridLayout(1, 2));
        this.paymentIdField = new ParameterField(this, "paymentId");
        this.amountField = new ParameterField(this, "amount");
        panel99.add(this.paymentIdField);
        panel99.add(this.amountField);
        panel9.add(payment);
        panel9.add(panel99);
        transactionPanel.add(panel9);

        JPanel panel12 = new JPanel(new GridLayout(1, 2));
        JButton close = new JButton("Close");
        close.addActionListener(new RequestActionListener(this, ApiCommand.TransactionClose));
        JPanel panel121 = new JPanel(new GridLayout(1, 1));
        panel12.add(close);
        panel12.add(panel121);
        transactionPanel.add(panel12);

        // Empty label acting as a spacer row between the transaction commands and the State and
        // GetWeight buttons.
        transactionPanel.add(new JLabel(""));

        JPanel panelSpec = new JPanel(new GridLayout(1, 2));
        JButton state = new JButton("State");
        state.addActionListener(new RequestActionListener(this, ApiCommand.TransactionState));
        JButton weight = new JButton("GetWeight");
        weight.addActionListener(new RequestActionListener(this, ApiCommand.GetWeight));
        panelSpec.add(state);
        panelSpec.add(weight);
        transactionPanel.add(panelSpec);
    }

    /**
     * Five rows for five components. Verify and Login each get their own login, password and
     * card-code fields, so values typed for one command do not fill the other.
     */
    private void buildCashierPanel() {

        this.cashierPanel.setLayout(new GridLayout(5, 1));

        JPanel panel0 = new JPanel(new GridLayout(1, 2));
        JButton login = new JButton("Verify");
        login.addActionListener(new RequestActionListener(this, ApiCommand.CashierVerify));
        JPanel panel11 = new JPanel(new GridLayout(1, 3));
        this.cashierLoginField = new ParameterField(this, "login");
        this.cashierPasswordField = new ParameterField(this, "password");
        this.cashierCardCodeField = new ParameterField(this, "cardCode");
        panel11.add(this.cashierLoginField);
        panel11.add(this.cashierPasswordField);
        panel11.add(this.cashierCardCodeField);
        panel0.add(login);
        panel0.add(panel11);
        this.cashierPanel.add(panel0);

        JPanel panel2 = new JPanel(new GridLayout(1, 2));
        JButton login2 = new JButton("Login");
        login2.addActionListener(new RequestActionListener(this, ApiCommand.CashierLogin));
        JPanel panel22 = new JPanel(new GridLayout(1, 3));
        this.loginFieldSecond = new ParameterField(this, "login");
        this.passwordFieldSecond = new ParameterField(this, "password");
        this.cardCodeFieldSecond = new ParameterField(this, "cardCode");
        panel22.add(this.loginFieldSecond);
        panel22.add(this.passwordFieldSecond);
        panel22.add(this.cardCodeFieldSecond);
        panel2.add(login2);
        panel2.add(panel22);
        this.cashierPanel.add(panel2);

        JPanel panel3 = new JPanel(new GridLayout(1, 2));
        JButton logout = new JButton("Logout");
        logout.addActionListener(new RequestActionListener(this, ApiCommand.CashierLogout));
        JPanel panel33 = new JPanel(new GridLayout(1, 1));
        panel3.add(logout);
        panel3.add(panel33);
        this.cashierPanel.add(panel3);

        JPanel panel4 = new JPanel(new GridLayout(1, 2));
        JButton operation = new JButton("Operation");
        operation.addActionListener(new RequestActionListener(this, ApiCommand.CashierOperation));
        JPanel panel44 = new JPanel(new GridLayout(1, 1));
        this.operationIdField = new ParameterField(this, "operationId");
        panel44.add(this.operationIdField);
        panel4.add(operation);
        panel4.add(panel44);
        this.cashierPanel.add(panel4);

        JPanel panel5 = new JPanel(new GridLayout(1, 2));
        JButton langCashPL = new JButton("PL");
        // Same Language command as the customer buttons, but with "Cashier" as the first extra
        // argument.
        langCashPL.addActionListener(new RequestActionListener(this, ApiCommand.Language, "Cashier", "PL"));
        JButton langCashEN = new JButton("EN");
        langCashEN.addActionListener(new RequestActionListener(this, ApiCommand.Language, "Cashier", "EN"));
        panel5.add(langCashPL);
        panel5.add(langCashEN);
        this.cashierPanel.add(panel5);
    }

    /**
     * Three parameterless buttons in three rows; onResponse shows the answers to these commands in
     * the result table.
     */
    private void buildConfigPanel() {
        configPanel.setLayout(new GridLayout(3, 1));
        JButton config = new JButton("GetConfigPOS");
        config.addActionListener(new RequestActionListener(this, ApiCommand.GetConfigPOS));
        configPanel.add(config);
        JButton operations = new JButton("GetCashierOperations");
        operations.addActionListener(new RequestActionListener(this, ApiCommand.GetCashierOperations));
        configPanel.add(operations);
        JButton paymentTypes = new JButton("GetPayments");
        paymentTypes.addActionListener(new RequestActionListener(this, ApiCommand.GetPayments));
        configPanel.add(paymentTypes);
    }

    private void buildProductsPanel() {
        // Nine grid rows for eight components (four fields, three rows of two check boxes and the
        // button), so the bottom row stays empty.
        productsPanel.setLayout(new GridLayout(9, 1));

        this.productIdField = new ParameterField(this, "productId;productId;...");
        productsPanel.add(this.productIdField);
        this.productNameField = new ParameterField(this, "name;name;...");
        productsPanel.add(this.productNameField);
        this.productBarcodeField = new ParameterField(this, "barcode;barcode;...");
        productsPanel.add(this.productBarcodeField);
        this.productGroupIdField = new ParameterField(this, "groupId;groupId;...");
        productsPanel.add(this.productGroupIdField);

        JPanel age = new JPanel();
        age.setLayout(new GridLayout(1, 2));
        this.ageRequiredCheckBox = new JCheckBox("isAgeRequired");
        age.add(this.ageRequiredCheckBox);
        this.weightRequiredCheckBox = new JCheckBox("isWeightRequired");
        age.add(this.weightRequiredCheckBox);
        productsPanel.add(age);

        JPanel quantity = new JPanel();
        quantity.setLayout(new GridLayout(1, 2));
        this.quantityRequiredCheckBox = new JCheckBox("isQuantityRequired");
        quantity.add(this.quantityRequiredCheckBox);
        this.priceRequiredCheckBox = new JCheckBox("isPriceRequired");
        quantity.add(this.priceRequiredCheckBox);
        productsPanel.add(quantity);

        JPanel verify = new JPanel();
        verify.setLayout(new GridLayout(1, 2));
        this.visualVerifyRequiredCheckBox = new JCheckBox("isVisualVerifyRequired");
        verify.add(this.visualVerifyRequiredCheckBox);
        this.lightWeightCheckBox = new JCheckBox("isLightWeight");
        verify.add(this.lightWeightCheckBox);
        productsPanel.add(verify);

        JButton products = new JButton("GetProducts");
        products.addActionListener(new RequestActionListener(this, ApiCommand.GetProducts));
        productsPanel.add(products);
    }

    private void buildGroupsPanel() {
        // Three rows: the two fields and the GetGroups button.
        groupsPanel.setLayout(new GridLayout(3, 1));

        this.groupIdField = new ParameterField(this, "groupId;groupId;...");
        groupsPanel.add(this.groupIdField);
        this.groupNameField = new ParameterField(this, "groupName;groupName;...");
        groupsPanel.add(this.groupNameField);

        JButton groups = new JButton("GetGroups");
        groups.addActionListener(new RequestActionListener(this, ApiCommand.GetGroups));

        groupsPanel.add(groups);
    }

    /**
     * The left half holds the State and Connection title and value pairs, the right half holds the
     * message label; titles use the plain font and values the bold one.
     */
    private void buildStatusBar() {
        JPanel statusPanel1 = new JPanel();
        JPanel statusPanel2 = new JPanel();
        statusPanel1.setLayout(new GridLayout(1, 2));
        this.statusPanel.setLayout(new GridLayout(1, 2));
        this.statusPanel.add(statusPanel1);
        this.statusPanel.add(statusPanel2);

        JLabel stateLabelTitle = new JLabel("State:");
        JLabel connectionLabelTitle = new JLabel("Connection:");
        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel1.add(stateLabelTitle);
        panel1.add(stateLabel);
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel2.add(connectionLabelTitle);
        panel2.add(connectionLabel);
        statusPanel1.add(panel1);
        statusPanel1.add(panel2);

        statusPanel2.add(messageLabel);

        stateLabelTitle.setFont(normalFont);
        stateLabel.setFont(boldFont);
        connectionLabelTitle.setFont(normalFont);
        connectionLabel.setFont(boldFont);
        messageLabel.setFont(boldFont);
    }

    /**
     * Steps run in order and later ones can overwrite earlier ones: the error text is set first,
     * then a successful cashier Login or Verify replaces it with the role. Transaction data and
     * the result table are updated whether or not an error is present.
     */
    @Override
    public void onResponse(ApiResponse apiResponse) {

        if (apiResponse.getError() != null) {
            // Example: an error with code 12 and message "x" reads "[12] x"; without a code only
            // the message is shown, and optString gives an empty string when the message is
            // missing.
            String codeStr = "";
            if (apiResponse.getError().has("code")) {
                // optInt gives 0 when the code is present but not readable as an int.
                codeStr = "[" + Integer.toString(apiResponse.getError().optInt("code")) + "] ";
            }
            String msgStr = apiResponse.getError().optString("message");

            this.messageLabel.setText(codeStr + msgStr);
            this.messageLabel.setForeground(new Color(255, 0, 0));
        } else {
            this.messageLabel.setText("");
        }

        // The receipt view is updated and shown only when the result carries a transaction object;
        // other responses leave it untouched.
        if (apiResponse.getResult().has("transaction")) {
            JSONObject transaction = apiResponse.getResult().getJSONObject("transaction");

            this.stateLabel.setText(transaction.optString("state"));
            // optDouble gives NaN for a missing key, so an absent total, discount or remaining
            // amount shows as "NaN".
            totalLabel.setText(Double.toString(transaction.optDouble("total")));
            discountLabel.setText(Double.toString(transaction.optDouble("discount")));
            remainsToPayLabel.setText(Double.toString(transaction.optDouble("remainsToPay")));

            showPositions(transaction);

            // validate and repaint follow the rebuild so the newly added row panels are laid out
            // and drawn.
            this.validate();
            this.repaint();

            cardLayout.show(this.cardPanel, "receipt");

        }

        if (apiResponse.getError() == null
                && (apiResponse.getCommand() == ApiCommand.CashierLogin
                || apiResponse.getCommand() == ApiCommand.CashierVerify)) {
            // getString throws a JSONException when cashierRole is absent from the result.
            String role = apiResponse.getResult().getString("cashierRole");
            this.messageLabel.setText("CashierRole: " + role);
            this.messageLabel.setForeground(new Color(0, 0, 255));
        }
        
        // Only these five commands switch to the data card and replace the table model; all other
        // responses leave the table as it was.
        if (apiResponse.getCommand() == ApiCommand.GetCashierOperations 
                || apiResponse.getCommand() == ApiCommand.GetConfigPOS
                || apiResponse.getCommand() == ApiCommand.GetGroups
                || apiResponse.getCommand() == ApiCommand.GetPayments
                || apiResponse.getCommand() == ApiCommand.GetProducts) {
            cardLayout.show(this.cardPanel, "data");
            this.resultTable.setModel(ResponseTableModels.create(apiResponse));
            // Set after the model so the new columns are stretched to fill the viewport width.
            this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            this.resultTable.validate();
        }
    }

    @Override
    public void onConnectionChanged(ConnectionState connectionState) {
        this.connectionLabel.setText(connectionState.toString());
        if (connectionState == ConnectionState.CONNECTED) {
            this.connectionLabel.setForeground(new Color(0, 125, 0));
        }
        if (connectionState == ConnectionState.INITIALIZATION) {
            this.connectionLabel.setForeground(new Color(0, 0, 255));
        }
        if (connectionState == ConnectionState.CONNECTING) {
            this.connectionLabel.setForeground(new Color(0, 0, 255));
        }
        if (connectionState == ConnectionState.DISCONNECTED) {
            this.connectionLabel.setForeground(new Color(255, 0, 0));
        }

        // Any earlier message, including an API error, is cleared on each connection change.
        this.messageLabel.setText("");
        this.validate();
    }

    @Override
    public void showMessage(String message) {
        this.messageLabel.setText(message);
        this.messageLabel.setForeground(new Color(0, 0, 255));
        this.validate();
    }

    /**
     * Rebuilds the receipt rows from the transaction's positions array. The spacer goes in first
     * and each row is then inserted at index 0, so the order ends reversed: for positions A, B, C
     * the panel holds C, B, A, spacer, with the last position on top and the spacer filling the
     * space below.
     */
    private void showPositions(JSONObject transaction) {

        positionsPanel.removeAll();

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;

        this.positionsPanel.add(this.positionsSpacer, c);

        // Rows get a fresh constraint with no weighty, so only the spacer grows vertically.
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;

        // getJSONArray throws a JSONException when the transaction has no positions array; an
        // empty array leaves just the spacer.
        JSONArray rows = transaction.getJSONArray("positions");

        for (int i = 0; i < rows.length(); ++i) {
            JSONObject rowObject = rows.getJSONObject(i);

            // the panel height is measured once, when the first row is shown
            if (this.positionsHeight == 0) {
                // Example: a panel height of 490 gives positionsHeight 500 and a row height of
                // (int)(500 * 0.1) = 50; a panel not yet laid out reports height 0, giving 10 and
                // a row height of 1.
                this.positionsHeight = this.positionsPanel.getHeight() + 10;
            }

            // The row number is 1-based and follows array order, even though the rows are
            // displayed in reverse.
            PositionRowPanel receiptRow = new PositionRowPanel(rowObject,
                    positionsPanel.getWidth(),
                    (int) (positionsHeight * 0.1),
                    i + 1);

            this.positionsPanel.add(receiptRow, c, 0);
        }
    }
}
