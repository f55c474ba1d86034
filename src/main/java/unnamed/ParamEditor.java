/*
 * Editor contract for ParamsPanel: isChanged decides whether to save, and applyValue writes the
 * edit back and returns the parameter.
 */
package unnamed;

public interface ParamEditor {

  public Parameter applyValue();

  public boolean isChanged();
}
