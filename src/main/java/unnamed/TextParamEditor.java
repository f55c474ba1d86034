/*
 * Single-line text field seeded with the parameter's value. applyValue copies the text into the
 * original parameter, and isChanged compares the two as plain strings.
 */
package unnamed;

import javax.swing.JTextField;

class TextParamEditor extends JTextField implements ParamEditor {

  private Parameter param;

  TextParamEditor(
      final Parameter _param ) {
    super( _param.getValue() );
    param = _param.getOriginal();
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
