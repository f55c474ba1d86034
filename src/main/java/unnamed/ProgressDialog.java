/*
 * Drives a ProgressTask panel from any thread by posting each public update with
 * EventQueue.invokeLater. Each message, progress and error update then shows the view. If the
 * panel has no parent, show wraps it once in a non-modal JDialog. The dialog's owner is the view's
 * owner when that is a Frame, and the dialog is centred on it. finish disposes that dialog and
 * hides the panel.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Postęp pracy pokazywany w widoku ProgressTask: osadzonym w oknie albo w osobnym oknie właściciela
 */
public class ProgressDialog {

    private final ProgressTask view;
    private final int steps;
    private JDialog window = null;

    ProgressDialog(ProgressTask view, int steps, boolean showImmediately, int start) {
        this.view = view;
        this.steps = steps;
        // The start value is applied at construction on the caller's thread, not through the event
        // queue.
        view.setValue(start, steps);
        if (showImmediately) {
            show();
        }
    }

    public void setMessage(String message) {
        EventQueue.invokeLater(() -> {
            view.setMessage(message, false);
            show();
        });
    }

    /** Postęp w procentach (ProgressUnit.PERCENT) */
    public void setProgress(ProgressUnit unit, int value) {
        EventQueue.invokeLater(() -> {
            // The value is treated as a percentage against 100. With closeOnDone set, a value of
            // 100 or more also schedules finish.
            view.setValue(value, 100);
            show();
            if (view.closeOnDone && value >= 100) {
                finish();
            }
        });
    }

    public void showError(String message) {
        EventQueue.invokeLater(() -> {
            view.setMessage(message, true);
            show();
        });
    }

    /** Koniec pracy: widok znika */
    public void finish() {
        EventQueue.invokeLater(() -> {
            if (window != null) {
                window.dispose();
                // Resetting window lets a later show build a fresh dialog instead of reusing the
                // disposed one.
                window = null;
            }
            view.setVisible(false);
        });
    }

    private void show() {
        view.setVisible(true);
        // Only a panel with no parent container gets its own dialog; an embedded panel is just
        // made visible.
        if (view.getParent() == null && window == null) {
            window = new JDialog(view.owner instanceof Frame ? (Frame) view.owner : null, view.title, false);
            window.getContentPane().add(view);
            window.pack();
            window.setLocationRelativeTo(window.getOwner());
        }
        if (window != null && !window.isVisible()) {
            window.setVisible(true);
        }
    }
}
