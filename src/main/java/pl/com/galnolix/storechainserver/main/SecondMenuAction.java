/*
 * Menu action that ignores its event and only calls restoreWindow on the owning frame.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondMenuAction implements ActionListener {

        final MainFrame2 owner;

        SecondMenuAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.restoreWindow();
        }

    }
