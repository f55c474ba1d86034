/*
 * Lays out an about box with the icon on the left and the application name in bold above the
 * program and Java versions in the centre. Below them sits a close button wired to the supplied
 * listener. The constructor only stores the values; nothing is added to the panel until build is
 * called.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel "Informacje o programie": ikona, nazwa, wersja programu i wersja Javy
 */
public class AboutPanel extends JPanel {

    private final IconId iconId;
    private final String version;
    private final String javaVersion;
    private final String appName;
    private final ActionListener closeListener;

    public AboutPanel(IconId iconId, String version, String javaVersion, String appName, ActionListener closeListener) {
        super(new BorderLayout(15, 15));
        this.iconId = iconId;
        this.version = version;
        this.javaVersion = javaVersion;
        this.appName = appName;
        this.closeListener = closeListener;
    }

    /** Buduje zawartość panelu */
    public void build() {
        // Clearing first lets build run again without adding a second copy of every component.
        removeAll();
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        JLabel iconLabel = new JLabel(ResourceLoader.getIcon(iconId));
        add(iconLabel, BorderLayout.WEST);

        // Three rows, one per line of text, with 5-pixel gaps between them.
        JPanel textPanel = new JPanel(new GridLayout(3, 1, 5, 5));
        JLabel nameLabel = new JLabel(appName);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 16f));
        textPanel.add(nameLabel);
        textPanel.add(new JLabel("Wersja programu: " + version));
        textPanel.add(new JLabel("Wersja Javy: " + javaVersion));
        add(textPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton closeButton = new JButton("Zamknij");
        // The panel does not close anything itself; the caller's listener decides what Zamknij
        // does.
        closeButton.addActionListener(closeListener);
        buttonPanel.add(closeButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }
}
