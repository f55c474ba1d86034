package unnamed;

import javax.swing.JComboBox;

/**
 * Lista rozwijana z polem edycji: wartość wybiera się z listy albo wpisuje
 */
class EditableComboBox extends JComboBox {

    EditableComboBox(Object[] items) {
        super(items);
        setEditable(true);
    }

    String getText() {
        Object item = getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    void setText(String text) {
        setSelectedItem(text);
    }
}
