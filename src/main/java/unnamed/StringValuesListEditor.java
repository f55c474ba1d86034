/*
 * Edits a parameter as a combo box of its options, starting at its current value. applyValue
 * writes the text of the selected item into the original parameter. isChanged compares that
 * parameter's text with the current selection.
 */
package unnamed;

import javax.swing.JComboBox;

/**
 * Lista wartości tekstowych: zapisuje tekst wybranej pozycji
 */
class StringValuesListEditor extends JComboBox implements ParamEditor {

    private Parameter param;

    StringValuesListEditor(final Parameter _param) {
        super(_param.getOptions());
        param = _param.getOriginal();
        setSelectedItem(_param.getValue());
    }

    @Override
    public Parameter applyValue() {
        param.setValue(String.valueOf(getSelectedItem()));
        return param;
    }

    @Override
    public boolean isChanged() {
        return param.getValue().compareTo(String.valueOf(getSelectedItem())) != 0;
    }
}
