/*
 * Integer spinner bounded by the parameter's min and max, stepping by 1. It reads the value from
 * the parameter, and writes it back, as a decimal string.
 */
package unnamed;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class IntegerSpinnerEditor extends JSpinner implements ParamEditor {

  private Parameter param;

  IntegerSpinnerEditor(
      Parameter param ) {
    // If parsing fails, the value becomes 0. SpinnerNumberModel throws IllegalArgumentException
    // when that value lies outside min..max.
    super(
        new SpinnerNumberModel(
            parseIntOrZero( param.getValue() ),
            param.getMin(),
            param.getMax(),
            1 ) );
    this.param = param.getOriginal();
  }

  private static int parseIntOrZero(
      String value ){
    int result = 0;

    try {
      result = Integer.parseInt( value );
    }
    catch ( NumberFormatException ex ) {
      ex.printStackTrace();
    }

    return result;
  }

  @Override
  public Parameter applyValue() {
    param.setValue( String.valueOf( getModel().getValue() ) );
    return param;
  }

  @Override
  public boolean isChanged() {
    return param.getValue().compareTo( String.valueOf( getModel().getValue() ) ) != 0;
  }

}
