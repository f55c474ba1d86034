/*
 * Builds and runs the tile configuration page for either a POS or a shop terminal. getComponent
 * creates the width spinner, the fields button, the status combo, a preview tile with sample data
 * and the color buttons. Listeners hold this panel and change its shared state: the settings
 * store, the palette inside colorManager, the preview and the modified flag. They then call
 * refreshPreview or updateColors. getComponent must run before save, refreshPreview, updateColors
 * or hasChanges, because those read the spinner and buttons that only getComponent creates.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

class ConfigTilePanel implements ConfigPage {

    /**
     * Set by WidthChangeListener, ListEditorListener and ColorManager.applyAll. Once set, nothing
     * shown here clears it.
     */
    boolean modified = false;
    /**
     * Chooses both the settings store and which four shop color keys get buttons and get saved.
     */
    TerminalType terminalType = TerminalType.POS;
    /**
     * The same store object is passed to ColorManager and read by ListEditorListener, so field and
     * color changes all go to one place.
     */
    TileConfigStore settings = null;

    /**
     * Sample tile that reflects the current width, field lists, palette and status.
     * ColorChooserListener and StatusComboListener repaint it directly.
     */
    Tile preview = null;
    private JSpinner widthSpinner = null;

    private JScrollPane scrollPane;
    private JPanel formPanel = null;
    private JPanel previewHolder = null;
    private JButton backgroundButton = null;
    private JButton backgroundBorderButton = null;
    private JButton frameTopLeftButton = null;
    private JButton frameTopRightButton = null;
    private JButton frame1Button = null;
    private JButton frame1BorderButton = null;
    private JButton posTypeButton = null;
    private JButton posVersionButton = null;
    private JButton posNameButton = null;
    private JButton posKindButton = null;
    private JButton frame2Button = null;
    private JButton frame2BorderButton = null;
    private JButton shopShortNameButton = null;
    private JButton stockNameButton = null;
    private JButton stockIdButton = null;
    private JButton shopTypeButton = null;
    
    private ColorManager colorManager = null;
    /**
     * ColorChooserListener reads its selected index to decide under which status level a picked
     * color is stored.
     */
    JComboBox statusCombo = null;
    
    final ConfigWindow owner;

    ConfigTilePanel(ConfigWindow owner, TerminalType type) {
        this.owner = owner;
        this.terminalType = type;
        if (this.terminalType == TerminalType.POS) {
            // The store is fixed here, before ColorManager is created around it, so both always
            // use the same settings.
            settings = Config.getPosTileSettings();
        } else {
            settings = Config.getShopTileSettings();
        }
        colorManager = new ColorManager(this, settings);
    }

    @Override
    public void save() {
        // Clamps the width to 200 to 500 before storing it. For example, 150 is stored as 200 and
        // 620 as 500.
        Integer width = (Integer) widthSpinner.getValue();
        if (width.intValue() < 200) {
            width = new Integer(200);
        } else if (width.intValue() > 500) {
            width = new Integer(500);
        }
        settings.setWidth(width);
        // Colors are written after the width, and only those that differ from the defaults.
        colorManager.applyAll();
    }

    @Override
    public JComponent getComponent() {
        // FlowLayout(0) is FlowLayout.LEFT; this value is used for all the nested flow panels.
        JPanel basePanel = new JPanel(new FlowLayout(0));
        JPanel rootPanel = new JPanel(new FlowLayout(0));

        formPanel = new JPanel();
        formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.Y_AXIS));

        JPanel panel = new JPanel(new FlowLayout(0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // The spinner has to exist before createPreview and refreshPreview, because refreshPreview
        // reads the tile width from it.
        widthSpinner = createWidthSpinner();
        JLabel widthLabel = new JLabel("Szer.");
        panel.add(widthLabel);
        panel.add(widthSpinner);

        JLabel labelFields = new JLabel("Pola:");
        panel.add(labelFields);
        IconButton btnFields = owner.mainFrame.buildViewAt(owner.view, IconPosition.ICON_ON_LEFT, 25);
        // The fields button opens the same list editor that the preview's own action listener
        // opens.
        btnFields.addActionListener(new ListEditorListener(this));
        panel.add(btnFields);

        formPanel.add(panel);

        // Replaces the owner's detailPanel with a new panel that holds the preview.
        owner.detailPanel = new JPanel(new FlowLayout(0));
        
        createPreview();
        // On this first call previewHolder is still null, so only the tile is refreshed and no
        // sizing happens.
        refreshPreview();
        owner.detailPanel.add(preview);

        JPanel statusPanel = new JPanel(new FlowLayout(0));
        statusCombo = new JComboBox();
        statusCombo.addItem("Połączony");
        statusCombo.addItem("Rozłączony");
        statusCombo.addItem("Źle skonfigurowany");
        // The items must stay in this order, since ColorChooserListener maps indexes 1 and 2 to
        // ERROR and MISSCONFIGURED.
        statusCombo.addActionListener(new StatusComboListener(this));
        statusPanel.add(new JLabel("Status"));
        statusPanel.add(statusCombo);
        formPanel.add(statusPanel);
        formPanel.add(owner.detailPanel);

        rootPanel.add(formPanel);

        // Creates the color buttons. It has to run before updateColors, which sets their
        // backgrounds.
        createFramePanels();

        // OK matches the combo's initial selection, "Połączony" at index 0.
        updateColors(StatusLevel.OK);

        // Gives the color column the same height as the form column.
        previewHolder.setPreferredSize(new Dimension(380, (int) formPanel.getPreferredSize().getHeight()));
        rootPanel.add(previewHolder);
        basePanel.add(rootPanel);

        // Runs again now that previewHolder exists, so its height is adjusted to the finished
        // form.
        refreshPreview();

        scrollPane = new JScrollPane(basePanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        scrollPane.repaint();
        scrollPane.revalidate();
        return scrollPane;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public void load() {
    }

    @Override
    public void validate() {
    }

    private void createFramePanels() {
        // FlowLayout(3) is FlowLayout.LEADING.
        previewHolder = new JPanel(new FlowLayout(3));
        backgroundButton = createColorButton(backgroundButton, FrameColorKey.Background);
        backgroundBorderButton = createColorButton(backgroundBorderButton, FrameColorKey.BackgroundBorder);
        frameTopLeftButton = createColorButton(frameTopLeftButton, FrameColorKey.FrameTopLeft);
        frameTopRightButton = createColorButton(frameTopRightButton, FrameColorKey.FrameTopRight);

        frame1Button = createColorButton(frame1Button, FrameColorKey.Frame1);
        // The button argument is ignored because createColorButton always builds a new button, so
        // passing frame1Button here has no effect.
        frame1BorderButton = createColorButton(frame1Button, FrameColorKey.Frame1Border);
        frame2Button = createColorButton(frame2Button, FrameColorKey.Frame2);
        frame2BorderButton = createColorButton(frame2Button, FrameColorKey.Frame2Border);

        // Only the four buttons for the current terminal type are created; the other four fields
        // stay null, which is why updateColors branches the same way.
        if (terminalType == TerminalType.POS) {
            posTypeButton = createColorButton(frame1Button, ShopColorKey.POS_APPLICATION_TYPE);
            posVersionButton = createColorButton(frame1Button, ShopColorKey.POS_APPLICATION_VERSION);
            posNameButton = createColorButton(frame1Button, ShopColorKey.POS_NAME);
            posKindButton = createColorButton(frame1Button, ShopColorKey.POS_TYPE);
        } else {
            shopShortNameButton = createColorButton(frame1Button, ShopColorKey.SHOP_SHORT_NAME);
            stockNameButton = createColorButton(frame1Button, ShopColorKey.STOCK_NAME);
            stockIdButton = createColorButton(frame1Button, ShopColorKey.STOCK_ID);
            shopTypeButton = createColorButton(frame1Button, ShopColorKey.SHOP_TYPE);
        }

        JPanel panel = new JPanel(new SpringLayout());
        panel.add(backgroundButton);
        panel.add(new JLabel("Tło"));
        panel.add(backgroundBorderButton);
        panel.add(new JLabel("Obramowanie"));
        LayoutUtil.layoutGrid(panel, 1, panel.getComponentCount(), 0, 0, 5, 0);
        JPanel dummyPanel = new JPanel(new SpringLayout());
        dummyPanel.add(frameTopLeftButton);
        dummyPanel.add(new JLabel("Ramka lewy górny róg"));
        dummyPanel.add(frameTopRightButton);
        dummyPanel.add(new JLabel("Ramka prawy górny róg"));
        
        LayoutUtil.layoutGrid(dummyPanel, 1, dummyPanel.getComponentCount(), 0, 3, 5, 0);

        JPanel holder1 = new JPanel(new FlowLayout(0));
        JPanel frame1Panel = new JPanel(new FlowLayout(0));
        frame1Panel.setLayout(new BoxLayout(frame1Panel, BoxLayout.Y_AXIS));

        JPanel titlePanel1 = new JPanel(new FlowLayout(0));
        JLabel titleLabel1 = new JLabel("Ramka 1");
        titlePanel1.add(titleLabel1);
        frame1Panel.add(titlePanel1);

        JPanel panelF1 = new JPanel(new SpringLayout());
        panelF1.add(frame1Button);
        panelF1.add(new JLabel("Tło"));
        panelF1.add(frame1BorderButton);
        panelF1.add(new JLabel("Obramowanie"));

        if (terminalType == TerminalType.POS) {
            panelF1.add(posTypeButton);
            panelF1.add(new JLabel("Typ aplikacji"));
            panelF1.add(posVersionButton);
            panelF1.add(new JLabel("Wersja aplikacji"));
            panelF1.add(posNameButton);
            panelF1.add(new JLabel("Nazwa kasy"));
            panelF1.add(posKindButton);
            panelF1.add(new JLabel("Typ kasy"));
        } else {
            panelF1.add(shopShortNameButton);
            panelF1.add(new JLabel("Nazwa skrócona"));
            panelF1.add(stockNameButton);
            panelF1.add(new JLabel("Nazwa magazynu"));
            panelF1.add(stockIdButton);
            panelF1.add(new JLabel("Numer magazynu"));
            panelF1.add(shopTypeButton);
            panelF1.add(new JLabel("Typ sklepu"));
        }

        panelF1.setSize(new Dimension(50, 250));
        // panelF1 always holds twelve components, four for the frame pair and eight for the four
        // shop keys, which equals the 3 × 4 passed here.
        LayoutUtil.layoutGrid(panelF1, 3, 4, 0, 3, 5, 5);

        frame1Panel.add(panelF1);
        holder1.add(frame1Panel);
        holder1.setPreferredSize(new Dimension(365, 125));
        holder1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), new JTextField().getBorder()));

        JPanel holder2 = new JPanel(new FlowLayout(0));
        JPanel frame2Panel = new JPanel(new FlowLayout(0));
        frame2Panel.setLayout(new BoxLayout(frame2Panel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel(new FlowLayout(0));
        JLabel titleLabel = new JLabel("Ramka 2");
        titlePanel.add(titleLabel);
        frame2Panel.add(titlePanel);

        JPanel panelF2 = new JPanel(new SpringLayout());
        panelF2.add(frame2Button);
        panelF2.add(new JLabel("Tło"));
        panelF2.add(frame2BorderButton);
        panelF2.add(new JLabel("Obramowanie"));

        panelF2.setSize(new Dimension(50, 250));
        LayoutUtil.layoutGrid(panelF2, 1, panelF2.getComponentCount(), 0, 3, 5, 0);

        frame2Panel.add(panelF2);
        holder2.add(frame2Panel);
        holder2.setPreferredSize(new Dimension(365, 70));
        holder2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), new JTextField().getBorder()));

        previewHolder.add(panel);
        previewHolder.add(dummyPanel);
        previewHolder.add(holder1);
        previewHolder.add(holder2);
    }

    /**
     * Returns a new 40×20 button wired to a ColorButtonListener for the key. The incoming button
     * value is overwritten and only the returned button is used.
     */
    private JButton createColorButton(JButton button, FrameColorKey colorKey) {
        button = new JButton("");
        button.addActionListener(new ColorButtonListener(this, button, colorKey));
        button.setPreferredSize(new Dimension(40, 20));
        return button;
    }

    private JButton createColorButton(JButton button, ShopColorKey colorKey) {
        button = new JButton("");
        button.addActionListener(new ColorButtonListener(this, button, colorKey));
        button.setPreferredSize(new Dimension(40, 20));
        return button;
    }

    private JSpinner createWidthSpinner() {
        JSpinner spinner = new JSpinner();
        spinner.setPreferredSize(new Dimension(50, 30));
        spinner.setFont(new Font(spinner.getFont().getName(), Font.BOLD, 14));
        // Starts at the stored width and steps by 1 between 200 and 500; every change marks the
        // panel modified and refreshes the preview.
        spinner.setModel(new SpinnerNumberModel(settings.getWidth(), 
            Integer.valueOf(200), Integer.valueOf(500), Integer.valueOf(1)));
        spinner.addChangeListener(new WidthChangeListener(this));
        return spinner;
    }

    private void createPreview() {
        if (terminalType == TerminalType.POS) {
            // The tile gets colorManager's palette, so palette edits show up on the next repaint
            // without copying colors.
            preview = TileFactory.createPosTile(settings.getWidth(), colorManager.getPalette());
            preview.setApplicationType("4");
        } else {
            preview = TileFactory.createShopTile(settings.getWidth(), colorManager.getPalette());
        }

        // The fixed sample values only fill the preview; none of them are written to settings.
        preview.setStockName("Magazyn");
        preview.setStockId("2");
        preview.setShopType("MiniMarket");
        preview.setPosName("Kasa główna");
        preview.setPosNumber(new Integer(1));
        preview.setPosType("DF_PC_POS_7");
        preview.setAddress("127.0.0.1:59999");
        preview.setApplicationVersion("7.3.56.0");

        ShopData data = ShopDataFactory.create();
        data.setName("Sklep wielobranżowy");
        data.setShortName("Sklep w.");
        data.setCity("Kraków");
        data.setTaxId("123-123-12-12");
        data.setStreet("Jasna");
        data.setPhone("123-456-789");
        data.setNumber(Integer.valueOf(1));
        data.setFax("12-100-100-100");
        data.setEmail("kontakt@sklep.example");
        data.setPostalCode("11-111");
        preview.setShopData(data);
        // Clicking the preview opens the field list editor, the same as the "Pola" button.
        preview.addActionListener(new ListEditorListener(this));
    }

    /**
     * Pushes the spinner width and the three stored field lists into the preview and rebuilds it.
     * The spinner must already exist. When previewHolder exists, its height follows the form and
     * never drops below 280.
     */
    final void refreshPreview() {
        preview.setTileWidth(((Integer) widthSpinner.getValue()).intValue());
        preview.setFirstFields(settings.getFirstFieldsText());
        preview.setSecondFields(settings.getSecondFieldsText());
        preview.setThirdFields(settings.getThirdFieldsText());
        preview.rebuild();
        preview.repaint();
        preview.revalidate();
        if (previewHolder != null) {
            int height = (int) formPanel.getPreferredSize().getHeight();
            // For example, a 350 px form gives 380×350, while a 200 px form keeps the current
            // width and gets height 280.
            if (height > 280) {
                previewHolder.setPreferredSize(new Dimension(380, height));
            } else {
                previewHolder.setPreferredSize(new Dimension((int) previewHolder.getPreferredSize().getWidth(), 280));
            }
        }
    }
    
    /**
     * Sets every color button's background from the palette for the given status level, so the
     * buttons show the colors of the status being previewed. It must not run before
     * createFramePanels.
     */
    final void updateColors(StatusLevel statusLevel) {
        backgroundButton.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.Background, statusLevel));
        backgroundBorderButton.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.BackgroundBorder, statusLevel));

        frame1Button.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.Frame1, statusLevel));
        frame1BorderButton.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.Frame1Border, statusLevel));

        frame2Button.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.Frame2, statusLevel));
        frame2BorderButton.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.Frame2Border, statusLevel));

        frameTopLeftButton.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.FrameTopLeft, statusLevel));
        frameTopRightButton.setBackground(
            colorManager.getPalette().getColor(FrameColorKey.FrameTopRight, statusLevel));

        // Takes the same branch as createFramePanels; the buttons for the other terminal type are
        // null.
        if (terminalType == TerminalType.POS) {
            posTypeButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.POS_APPLICATION_TYPE, statusLevel));
            posVersionButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.POS_APPLICATION_VERSION, statusLevel));
            posNameButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.POS_NAME, statusLevel));
            posKindButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.POS_TYPE, statusLevel));
        } else {
            shopShortNameButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.SHOP_SHORT_NAME, statusLevel));
            stockNameButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.STOCK_NAME, statusLevel));
            stockIdButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.STOCK_ID, statusLevel));
            shopTypeButton.setBackground(
                colorManager.getPalette().getColor(ShopColorKey.SHOP_TYPE, statusLevel));
        }        
    }
    
    /**
     * Amounts to modified or a spinner width that differs from the stored one. For example, with
     * modified false, a spinner at 300 and a stored width of 250, it returns true.
     */
    final boolean hasChanges() {
        if (!modified && ((Integer) widthSpinner.getValue()).intValue() != settings.getWidth().intValue()) {
            return true;
        }
        return modified;
    }
}
