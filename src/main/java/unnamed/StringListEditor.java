/*
 * Editable combo over the parameter's options whose text starts as the current value. Any typed
 * text, not only a listed option, is written back by applyValue and compared as a plain string by
 * isChanged.
 */
package unnamed;

class StringListEditor extends EditableComboBox implements ParamEditor {
	

    private Parameter param;

    StringListEditor(final Parameter _param) {
        super(_param.getOptions());
        param = _param.getOriginal();
        setText(_param.getValue());
    }

    @Override
    public Parameter applyValue() {
        param.setValue(getText());
        return param;
    }

    @Override
    public boolean isChanged() {
        return param.getValue().compareTo(getText()) != 0;
    }

}
