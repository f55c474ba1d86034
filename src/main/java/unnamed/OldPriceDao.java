package unnamed;

// Notatka towaru o rodzaju z NoteKind (tabela Notatki).
public class OldPriceDao extends TableEntity {

    public OldPriceDao() {
        this(null);
    }

    public OldPriceDao(DataRecord record) {
        super("Notatki", new String[] {"TowId", "Kolejnosc"}, false, record);
    }

    public void setProductId(int v) { set("TowId", v); }
    public void setKind(int v) { set("Kolejnosc", v); }
    public void setText(String v) { set("Tekst", v); }
    public void setStatus(int v) { set("Status", v); }
}
