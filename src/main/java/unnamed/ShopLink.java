/*
 * Builds a row of the Powiazanie table keyed by four columns: Rodzaj, TypObiektu, ObiektId and
 * SklepId. The class only sets values, including type, time and description.
 */
package unnamed;

// Powiązanie obiektu sklepu z centralą i jego stan (tabela Powiazanie).
public class ShopLink extends TableEntity {

    public ShopLink() {
        this(null);
    }

    public ShopLink(DataRecord record) {
        super("Powiazanie", new String[] {"Rodzaj", "TypObiektu", "ObiektId", "SklepId"}, false, record);
    }

    public void setKind(int v) { set("Rodzaj", v); }
    public void setObjectType(int v) { set("TypObiektu", v); }
    public void setObjectId(Integer v) { set("ObiektId", v); }
    public void setShopId(Integer v) { set("SklepId", v); }
    public void setTypeId(Integer v) { set("TypId", v); }
    public void setTimestamp(DateTimeValue v) { set("Czas", v); }
    public void setDescription(String v) { set("Opis", v); }
    /**
     * Writes the same Opis column as setDescription, so whichever of the two is called last wins.
     */
    public void setValue(String v) { set("Opis", v); }
}
