/*
 * Shows each cashier event message as the text of the frame's status bar.
 */
package unnamed;

import pl.com.galnolix.cashierevents.CashierEventListener;

/**
 * Przekazuje komunikaty okna na jego pasek statusu
 */
class CashierForwarder implements CashierEventListener {

    final BaseMainAppFrame frame;

    CashierForwarder(BaseMainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void onEvent(String message) {
        StatusBar bar = frame.getStatusBar();
        // The bar is fetched again for every event; while the frame has no bar, messages are
        // dropped.
        if (bar != null) {
            bar.setText(message);
        }
    }
}
