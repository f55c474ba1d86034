/*
 * Holds a column's name, types and key and generated flags; only the name and flags can be read
 * back.
 */
package unnamed;

public class ColumnDefImpl implements ColumnDef2 {

    private String name="";
    private String originalName="";
    private SqlType dataType=null;
    private JsonType valueType=null;
    private boolean key=false;
    private boolean generated=false;

    /**
     * Key and generated stay false, so buildStatements puts the column in INSERT and in UPDATE
     * SET.
     */
    public ColumnDefImpl(String name, SqlType dataType, JsonType valueType) {
        this.name=name;
        this.originalName=name;
        this.dataType = dataType;
        this.valueType = valueType;
    }

    /**
     * buildStatements keeps key columns out of UPDATE SET and uses them in WHERE, and keeps
     * generated ones out of INSERT and UPDATE.
     */
    public ColumnDefImpl(String name, SqlType dataType, JsonType valueType, boolean key, boolean generated) {
        this.name=name;
        this.originalName=name;
        this.dataType = dataType;
        this.valueType = valueType;
        this.key = key;
        this.generated = generated;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isKey() {
        return key;
    }

    @Override
    public boolean isGenerated() {
        return generated;
    }

}
