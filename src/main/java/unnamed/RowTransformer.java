/*
 * Single-method contract that turns one DataRecord into another.
 */
package unnamed;

public interface RowTransformer {
  DataRecord transform(DataRecord row);

}
