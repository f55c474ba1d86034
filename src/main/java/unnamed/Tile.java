/*
 * Draws one status tile for a POS or a shop as a Swing button. Setters only store the text, item
 * lists, status and marks. build() turns them into a header row, two framed panels of label/value
 * rows and an optional details line, then calls refreshState() to apply palette colours, marks and
 * the tooltip. Status and setInfo changes rebuild the tile once it has been built, and mark
 * setters only restyle it. paintComponent fills the status background and a two-colour top stripe
 * underneath the child components.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Kafelek kasy lub sklepu: nazwa i znaczniki stanu u góry, pola opisu w ramce 1 (pierwsze) i ramce 2 (drugie, trzecie),
 * szczegóły na dole; kolory z palety wg stanu (OK, ERROR, MISSCONFIGURED)
 */
class Tile extends JButton {

    /**
     * Looked up on every build, refresh and paint with the current status, so a palette change
     * shows only on the next repaint or build.
     */
    private ColorPalette palette;
    private int tileWidth;
    private int headerStyle = Font.BOLD;
    private int bodyStyle = Font.PLAIN;
    /**
     * Controls whether the italic details line at the bottom is visible; it is read only in
     * build().
     */
    private boolean detailMode = true;
    /**
     * These three arrays are read only by build(): frame1 shows the first items, and frame2 shows
     * the second items followed by the third.
     */
    private TileItem[] firstItems = new TileItem[0];
    private TileItem[] secondItems = new TileItem[0];
    private TileItem[] thirdItems = new TileItem[0];
    private StatusLevel status = StatusLevel.OK;
    private String label = "";
    /**
     * When set, replaces the label as the first line of the tooltip; the title row always shows
     * the label.
     */
    private String caption = null;
    private String number = "";
    private String address = "";
    private String version = "";
    private String type = "";
    /**
     * Last fallback for the STOCK_ID value, used only when neither stockId nor the shop data gives
     * one.
     */
    private Integer shopCode = null;
    private String applicationType = "";
    /**
     * stockName, stockId and shopType stay null unless set; null means value() falls back to the
     * shop data.
     */
    private String stockName = null;
    private String stockId = null;
    private String shopType = null;
    private String shopNumber = "";
    private DateTimeValue connectionTime = null;
    /**
     * Starts as a fresh ShopDataFactory object, so the SHOP_* values can be read before
     * setShopData is called.
     */
    private ShopData shopData = ShopDataFactory.create();
    private String details = null;
    private boolean lastErrorMark = false;
    private boolean errorsMark = false;
    private boolean warningsMark = false;
    private boolean messagesMark = false;
    /**
     * Shown at the start of the marks text when above zero, capped at 999.
     */
    private int pendingCount = 0;
    /**
     * Reused across builds: removeAll() detaches it and build() adds it back, so its text survives
     * a rebuild.
     */
    private final JLabel marks = new JLabel();
    private final JLabel detailsLabel = new JLabel();
    private JPanel frame1 = null;
    private JPanel frame2 = null;
    private JPanel top = null;
    /**
     * Set by the first build(); until then refreshState() does nothing, and setStatus/setInfo do
     * not rebuild.
     */
    private boolean built = false;

    Tile(int width, ColorPalette palette) {
        this.tileWidth = width;
        this.palette = palette;
        // Without this, the button UI would paint over the background that paintComponent fills.
        setContentAreaFilled(false);
        setFocusable(false);
        setLayout(new BorderLayout(2, 2));
    }

    /** Zbudowanie zawartości kafelka z ustawionych pól */
    void build() {
        removeAll();
        // Falls back to plain 12-point Arial when no font is set; all fonts below are derived from
        // this base.
        Font base = getFont() == null ? new Font("Arial", Font.PLAIN, 12) : getFont();
        top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        JLabel title = new JLabel(label);
        // Title is one point larger than the base, in the configured header style.
        title.setFont(base.deriveFont(headerStyle, base.getSize2D() + 1));
        top.add(title, BorderLayout.CENTER);
        marks.setFont(base.deriveFont(Font.BOLD));
        top.add(marks, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        frame1 = frame(firstItems, base.deriveFont(headerStyle));
        add(frame1, BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout(2, 2));
        bottom.setOpaque(false);
        // Second and third items share one frame in the body style; only the first items use the
        // header style.
        frame2 = frame(concat(secondItems, thirdItems), base.deriveFont(bodyStyle));
        bottom.add(frame2, BorderLayout.CENTER);
        detailsLabel.setFont(base.deriveFont(Font.ITALIC, base.getSize2D() - 1));
        // With detail mode off the label is still added, just hidden, so refreshState can keep
        // updating its text.
        detailsLabel.setVisible(detailMode);
        bottom.add(detailsLabel, BorderLayout.SOUTH);
        add(bottom, BorderLayout.SOUTH);
        built = true;
        // Must run after built = true, or the frame colours and borders would not be applied.
        refreshState();
    }

    /**
     * Needed after changing items, styles or the palette on a built tile, because their setters do
     * not rebuild.
     */
    void rebuild() {
        build();
        revalidate();
        repaint();
    }

    private JPanel frame(TileItem[] items, Font font) {
        // With an empty array the grid declares one row but gets no rows, so the frame is just an
        // empty bordered panel.
        JPanel panel = new JPanel(new GridLayout(Math.max(items.length, 1), 1));
        for (TileItem item : items) {
            JPanel row = new JPanel(new BorderLayout(3, 0));
            row.setOpaque(false);
            row.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            JLabel name = new JLabel(item.getLabel() + ":");
            // Field names are plain and one point smaller than the value font.
            name.setFont(font.deriveFont(Font.PLAIN, font.getSize2D() - 1));
            JLabel value = new JLabel(value(item));
            value.setFont(font);
            // The value colour depends on status but is set only here, so a status change needs a
            // rebuild, and setStatus does one.
            if (item.colorKey != null) {
                value.setForeground(palette.getColor(item.colorKey, status));
            }
            row.add(name, BorderLayout.WEST);
            row.add(value, BorderLayout.CENTER);
            panel.add(row);
        }
        return panel;
    }

    /**
     * Copies a then b into a new array; for example lengths 3 and 2 give 5 items with b's at
     * indexes 3 and 4.
     */
    private static TileItem[] concat(TileItem[] a, TileItem[] b) {
        TileItem[] all = new TileItem[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Wartość pola kafelka */
    String value(TileItem item) {
        switch (item) {
            case POS_NAME:
                return label;
            case POS_NUMBER:
                return number;
            case POS_TYPE:
                return type;
            case APPLICATION_TYPE:
                PosType posType = PosType.fromCode(applicationType);
                // Shows the PosType constant name when the code is known and the raw code
                // otherwise.
                return posType == null ? applicationType : posType.name();
            case APPLICATION_VERSION:
                return version;
            case ADDRESS:
                return address;
            case LAST_COMMUNICATION:
                return connectionTime == null ? "-" : connectionTime.toDisplayString();
            case STOCK_NAME:
                return stockName != null ? stockName : text(shopData.getStockName());
            case STOCK_ID:
                // Checked in order: explicit stockId, then the shop data's stock id, then shopCode
                // as text, then an empty string; for example with the first two null and shopCode
                // 12 it returns "12".
                return stockId != null ? stockId : shopData.getStockId() != null ? shopData.getStockId()
                        : shopCode == null ? "" : String.valueOf(shopCode);
            case SHOP_NUMBER:
                return shopNumber;
            case SHOP_SHORT_NAME:
                return shopData.getShortName();
            case SHOP_NAME:
                return shopData.getName();
            case SHOP_CITY:
                return shopData.getCity();
            case SHOP_STREET:
                return shopData.getStreet();
            case SHOP_PHONE:
                return shopData.getPhone();
            case SHOP_TAX_ID:
                return shopData.getTaxId();
            default:
                // SHOP_TYPE is the only constant left for the default branch: an explicit shopType
                // wins over the shop data's value.
                return shopType != null ? shopType : text(shopData.getShopType());
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Kolory i znaczniki wg stanu */
    private void refreshState() {
        if (!built) {
            return;
        }
        // The outer border is 2 pixels wide; frame colours come from the same palette and status
        // as the background.
        setBorder(BorderFactory.createLineBorder(palette.getColor(FrameColorKey.BackgroundBorder, status), 2));
        frame1.setBackground(palette.getColor(FrameColorKey.Frame1, status));
        frame1.setBorder(BorderFactory.createLineBorder(palette.getColor(FrameColorKey.Frame1Border, status)));
        frame2.setBackground(palette.getColor(FrameColorKey.Frame2, status));
        frame2.setBorder(BorderFactory.createLineBorder(palette.getColor(FrameColorKey.Frame2Border, status)));
        StringBuilder text = new StringBuilder();
        if (pendingCount > 0) {
            // For example a count of 1500 shows as "999 ", followed by any letter marks.
            text.append(Math.min(pendingCount, 999)).append(' ');
        }
        text.append(lastErrorMark ? "B" : "").append(errorsMark ? "E" : "").append(warningsMark ? "O" : "")
                .append(messagesMark ? "K" : "");
        marks.setText(text.toString());
        // The marks always use the ERROR top-left colour, whatever the tile's own status.
        marks.setForeground(palette.getColor(FrameColorKey.FrameTopLeft, StatusLevel.ERROR));
        // A single space instead of empty text keeps the details label one text line tall.
        detailsLabel.setText(details == null ? " " : details);
        StringBuilder tip = new StringBuilder("<html>");
        // The HTML tooltip lists one legend line per mark that is set, below the caption or label.
        tip.append(caption == null ? label : caption);
        tip.append(lastErrorMark ? "<br>B - błąd zgłoszony przez ScServer" : "");
        tip.append(errorsMark ? "<br>E - błędy przesłane przez kasę" : "");
        tip.append(warningsMark ? "<br>O - ostrzeżenia" : "");
        tip.append(messagesMark ? "<br>K - komunikaty" : "");
        setToolTipText(tip.append("</html>").toString());
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Width is fixed by configuration; only the height follows the layout.
        return new Dimension(tileWidth, size.height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(palette.getColor(FrameColorKey.Background, status));
        g.fillRect(0, 0, w, h);
        g.setColor(palette.getColor(FrameColorKey.FrameTopLeft, status));
        // The top stripe is 4 pixels high and split in two; for a width of 101 the left part
        // covers 50 pixels and the right part 51.
        g.fillRect(0, 0, w / 2, 4);
        g.setColor(palette.getColor(FrameColorKey.FrameTopRight, status));
        g.fillRect(w / 2, 0, w - w / 2, 4);
        // Called last so the children and border are drawn over the custom background.
        super.paintComponent(g);
    }

    StatusLevel getStatus() {
        return status;
    }

    /**
     * Rebuilding, not just refreshing, is needed here because field value colours are fixed when
     * the frames are built.
     */
    void setStatus(StatusLevel status) {
        this.status = status;
        if (built) {
            rebuild();
        }
    }

    ColorPalette getPalette() {
        return palette;
    }

    void setPalette(ColorPalette palette) {
        this.palette = palette;
    }

    /**
     * Only stores the width; getPreferredSize uses it on the next layout.
     */
    void setTileSize(int width) {
        this.tileWidth = width;
    }

    void setTileWidth(int width) { setTileSize(width); }

    void setHeaderStyle(int style) {
        this.headerStyle = style;
    }

    void setBodyStyle(int style) {
        this.bodyStyle = style;
    }

    void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    void setFirstItems(TileItem[] items) {
        this.firstItems = items;
    }

    void setSecondItems(TileItem[] items) {
        this.secondItems = items;
    }

    void setThirdItems(TileItem[] items) {
        this.thirdItems = items;
    }

    /**
     * Parse "KEY|KEY" text with TileItem.parse; unknown keys are dropped.
     */
    void setFirstFields(String text) { setFirstItems(TileItem.parse(text)); }
    void setSecondFields(String text) { setSecondItems(TileItem.parse(text)); }
    void setThirdFields(String text) { setThirdItems(TileItem.parse(text)); }

    public void setLabel(String label) {
        // A null label becomes an empty string, as in the other string setters that call text().
        this.label = text(label);
    }

    void setPosName(String name) { setLabel(name); }

    void setCaption(String caption) {
        this.caption = caption;
    }

    void setNumber(String number) {
        this.number = text(number);
    }

    void setPosNumber(Integer number) { setNumber(String.valueOf(number)); }

    void setAddress(String address) {
        this.address = text(address);
    }

    void setVersion(String version) {
        this.version = text(version);
    }

    void setApplicationVersion(String version) { setVersion(version); }

    void setType(String type) {
        this.type = text(type);
    }

    void setPosType(String type) { setType(type); }

    void setApplicationType(String type) {
        this.applicationType = text(type);
    }

    void setShopCode(Integer shopCode) {
        this.shopCode = shopCode;
    }

    void setStockName(String name) {
        this.stockName = name;
    }

    void setStockId(String id) {
        this.stockId = id;
    }

    void setShopType(String type) {
        this.shopType = type;
    }

    void setShopNumber(String number) {
        this.shopNumber = text(number);
    }

    void setShopData(ShopData data) {
        this.shopData = data;
    }

    void setConnectionTime(DateTimeValue time) {
        this.connectionTime = time;
    }

    /** Dane kasy z ScServera: typ aplikacji, wersja, magazyn, ostatnia komunikacja */
    void setInfo(DataRecord info) {
        if (info == null) {
            return;
        }
        applicationType = info.hasValue("AppType") ? info.getString("AppType") : "";
        if (info.hasValue("Version")) {
            version = info.getString("Version");
        }
        stockName = info.hasValue("WarehouseName") ? info.getString("WarehouseName") : null;
        stockId = info.hasValue("WarehouseId") ? String.valueOf(info.getValue("WarehouseId")) : null;
        connectionTime = info.hasValue("LastCommunication") ? DbValues.toDateTime(info.getValue("LastCommunication")) : null;
        if (built) {
            rebuild();
        }
    }

    /**
     * Setters from here on restyle through refreshState() without rebuilding, and before the first
     * build they only store the value.
     */
    void setDetails(String details) {
        this.details = details;
        refreshState();
    }

    void setLastErrorMark(boolean mark) {
        this.lastErrorMark = mark;
        refreshState();
    }

    void setErrorsMark(boolean mark) {
        this.errorsMark = mark;
        refreshState();
    }

    void setWarningsMark(boolean mark) {
        this.warningsMark = mark;
        refreshState();
    }

    void setMessagesMark(boolean mark) {
        this.messagesMark = mark;
        refreshState();
    }

    void setPendingCount(int count) {
        this.pendingCount = count;
        refreshState();
    }
}
