package pl.com.galnolix.sco.insco.sim;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

// text field of a command parameter; the parameter's name is shown while the field is empty
class ParameterField extends JTextField {

    private final String hint;

    ParameterField(SimulatorFrame frame, String hint) {
        this.hint = hint;
        setToolTipText(hint);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getText().isEmpty()) {
            Insets insets = getInsets();
            g.setColor(Color.GRAY);
            g.drawString(hint, insets.left + 2, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 2);
        }
    }
}
