/*
 * Shows a busy page in a FilterDialog while a background daemon thread runs the PostAction, then
 * closes the page on the Swing event thread. attach builds the panel, with the busy icon on the
 * left and a label carrying the action's icon, and then starts the worker. run executes postAction
 * and reports any RuntimeException through the owner's error dialog. In every case it then queues
 * close(true), which unregisters the main window's keyboard and closes the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Strona zajętości okna: ikona pracy, a w tle praca postAction; strona zamyka się po jej zakończeniu
 */
class ActionTask implements FilterPage, Runnable {

    private final BaseMainAppFrame owner;
    private final IconId busyIcon;
    private final Action action;
    private final PostAction postAction;
    private final DefaultShortcuts shortcuts = new DefaultShortcuts();
    private FilterDialog dialog = null;
    private JLabel label = null;

    ActionTask(BaseMainAppFrame owner, IconId busyIcon, Action action, Shortcut keys, PostAction postAction) {
        this.owner = owner;
        this.busyIcon = busyIcon;
        this.action = action;
        this.postAction = postAction;
    }

    @Override
    public void attach(FilterDialog container) {
        dialog = container;
        dialog.setTitle(AppMessages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"));
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(new JLabel(busyIcon.getIcon(IconSet.DIALOG_ICONS, false)), BorderLayout.WEST);
        label = new JLabel(AppMessages.getInstance().getString("ABaseMainAppFrame.Przetwarzanie"),
                action == null ? null : action.getIcon(IconSet.DIALOG_ICONS, false), JLabel.CENTER);
        panel.add(label, BorderLayout.CENTER);
        dialog.getContentPane().add(panel);
        // The worker starts only after the panel is added, so the page is in place before
        // postAction can finish and queue the close. As a daemon thread it does not keep the JVM
        // running.
        Thread worker = new Thread(this, "ActionTask");
        worker.setDaemon(true);
        worker.start();
    }

    /** Praca w tle; po niej zamknięcie strony w wątku okna */
    @Override
    public void run() {
        try {
            postAction.execute();
        } catch (RuntimeException e) {
            owner.showError(AppMessages.getInstance().getString("ABaseMainAppFrame.Blad"), e.getMessage(), e);
        } finally {
            // The close is posted to the event queue because Swing components belong to the event
            // thread. Because it sits in finally, the page closes whether postAction returned or
            // threw.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    close(true);
                }
            });
        }
    }

    @Override
    public void close(boolean silent) {
        refresh();
        // dialog stays null until attach runs, so a close before attach only unregisters the
        // keyboard.
        if (dialog != null) {
            dialog.close();
        }
    }

    @Override
    public void refresh() {
        owner.getKeyboard().unregister();
    }

    /** W czasie pracy klawisze okna głównego nie działają */
    @Override
    public void refreshKeys() {
        owner.getKeyboard().register(shortcuts);
    }

    @Override
    public Component getView() {
        return label;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public void setBusy(boolean busy) {
        // label is created in attach, so setBusy must not be called before attach.
        label.setEnabled(!busy);
    }
}
