/*
 * Supplies the parameters a panel lists and receives each changed parameter for saving.
 */
package unnamed;

public interface ParamSource {

  public Parameter[] getParams();

  public void saveParam(
      Parameter param );
}
