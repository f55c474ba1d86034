/*
 * Wraps one SklepDlugiZasob row through TableEntity, keyed by SklepId and SklepZasobId, and holds
 * the ZasobId it refers to. Each getter and setter maps to one column, and setWersja writes
 * SklepWersja.
 */
package unnamed;

// Długi zasób sklepu powiązany z zasobem centrali (tabela SklepDlugiZasob).
public class SklepLongResource extends TableEntity {

    public SklepLongResource() {
        this(null);
    }

    public SklepLongResource(DataRecord record) {
        super("SklepDlugiZasob", new String[] {"SklepId", "SklepZasobId"}, false, record);
    }

    public int getSklepId() { return intOf("SklepId", 0); }
    public void setSklepId(int v) { set("SklepId", v); }
    public Integer getSklepZasobId() { return intOf("SklepZasobId"); }
    public void setSklepZasobId(Integer v) { set("SklepZasobId", v); }
    public Integer getZasobId() { return intOf("ZasobId"); }
    public void setZasobId(int v) { set("ZasobId", v); }
    public void setWersja(String v) { set("SklepWersja", v); }
}
