/*
 * Combo box over the parameter's options, preselecting the current value. applyValue writes either
 * the selected index or the item's text, depending on useIndex. isChanged compares indexes in both
 * modes. ParamsPanel always passes true.
 */
package unnamed;

import javax.swing.JComboBox;

/**
 * Listy bazowane na idexach
 */

class IndexedListEditor extends JComboBox implements ParamEditor {

  private Parameter param;
  boolean useIndex = true;

  IndexedListEditor(final Parameter _param, final boolean isIndex) {
    super(_param.getOptions());

    useIndex = isIndex;
    param = _param.getOriginal();
    setSelectedItem(_param.getValue());
  }

  @Override
  public Parameter applyValue() {
    if (useIndex)
      param.setIndex(getSelectedIndex());
    else
      param.setValue(getSelectedItem().toString());
    return param;
  }

  @Override
  public boolean isChanged() {
    return param.getIndex() != getSelectedIndex();
  }
}
