/*
 * Describes a column by name and whether it is a key or generated.
 */
package unnamed;

public interface ColumnDef2 {
    public String getName();
    public boolean isKey();
    public boolean isGenerated();
}
