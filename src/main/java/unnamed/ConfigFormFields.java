/*
 * Creates a name field, a short code field and two combos, each with the same two items in the
 * same order, for a ConfigWindow.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class ConfigFormFields {
    
    JTextField nameField;
    JTextField codeField;
    JComboBox optionCombo;
    JComboBox secondOptionCombo;
    final ConfigWindow owner;
    
    public ConfigFormFields(ConfigWindow owner) {
        this.owner = owner;
        this.nameField = new JTextField(20);
        this.codeField = new JTextField(6);
        this.optionCombo = new JComboBox();
        this.secondOptionCombo = new JComboBox();
        // The item order sets the combo index: "Nie" is index 0 and "Tak" is index 1.
        this.optionCombo.addItem("Nie");
        this.optionCombo.addItem("Tak");
        this.secondOptionCombo.addItem("Nie");
        this.secondOptionCombo.addItem("Tak");
    }
}
