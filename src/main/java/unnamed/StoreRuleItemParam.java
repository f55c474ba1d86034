/*
 * Holds a SklepRegulaPozPar row as a BaseEntity values map. The only constructor loads from an
 * empty ResultMap, checkTable sets the static tableExists flag, and clone copies the values into a
 * fresh instance. The class has no setters, save or query helpers of its own.
 */
package unnamed;

import java.util.HashMap;

public class StoreRuleItemParam extends BaseEntity implements Cloneable {

    private String[] columnNames = new String[]{"SklepId", "SklepParId", "Kolejnosc", "SklepRegulaId", "Typ"};
    private String[] extraColumns = new String[0];
    private String tableName = "SklepRegulaPozPar";
    private static boolean tableExists = false;

    public static void checkTable(DbConnection aConnection, boolean aRetry) {
        tableExists = DbUtil.tableExists("SklepRegulaPozPar", aConnection, aRetry);
    }


    public StoreRuleItemParam() {
        fillFromRow(new ResultMap());
    }


    /**
     * Loads CentrRegulaId, Wartosc and Tekst besides the five columnNames, into a map created
     * fresh on each call.
     */
    private void fillFromRow(DataRecord aRec) {

        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepParId", aRec);
        loadInteger("Kolejnosc", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("Typ", aRec);
        loadInteger("CentrRegulaId", aRec);
        loadNumber("Wartosc", aRec);
        loadText("Tekst", aRec);

        super.afterLoad();

    }


    @Override
    public Object clone() {
        StoreRuleItemParam aClone = new StoreRuleItemParam();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
