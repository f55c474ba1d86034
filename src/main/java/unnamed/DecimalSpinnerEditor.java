/*
 * Spinner editor for scaled numeric parameters. The stored string is parsed through Money with the
 * parameter's scale to give the model's double. On apply, the spinner value is parsed back and
 * stored as a plain string using the negated scale. Edits go to the parameter returned by
 * getOriginal().
 */
package unnamed;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class DecimalSpinnerEditor
    extends JSpinner
    implements ParamEditor {
  private NumericParameter param;

  DecimalSpinnerEditor( NumericParameter treeParam ){
    // Value, min, max and the step of 1 all pass through the same scale. SpinnerNumberModel throws
    // IllegalArgumentException if the value falls outside min..max.
    super( new SpinnerNumberModel( parseDecimal( treeParam.getValue(), treeParam ),
                                   toScaledDouble( treeParam.getMin(), treeParam ),
                                   toScaledDouble( treeParam.getMax(), treeParam ),
                                   toScaledDouble( 1, treeParam ) ) );
    this.param = (NumericParameter) treeParam.getOriginal();
  }

  private static Double parseDecimal(
      String value,
      NumericParameter param ){
    // An unparsable value prints its stack trace and falls back to 0.0.
    Double d = new Double( 0.0 );

    try {
      d = Money.parse( value ).withScale( param.getScale() ).toDouble();
    }
    catch( NumberFormatException ex ) {
      ex.printStackTrace();
    }

    return d;
  }

  private static Double toScaledDouble(
      int i,
      NumericParameter param ){
    return Money.of( i ).withScale( param.getScale() ).toDouble();
  }

  @Override
  public Parameter applyValue(){
    param.setValue(
        "" + Money.parse( getModel().getValue().toString() ).withScale( param.getScale() * -1 ).toPlainString() );
    return param;
  }

  @Override
  public boolean isChanged(){
    // This compares strings, so it reports a change only when the reformatted spinner value
    // differs textually from the stored one.
    return param.getValue().compareTo(
        "" + Money.parse( getModel().getValue().toString() ).withScale( param.getScale() * -1 ).toPlainString() ) != 0;
  }

}
