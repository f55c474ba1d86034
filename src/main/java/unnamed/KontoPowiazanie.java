package unnamed;

// Powiązanie kont lojalnościowych: nowe konto zastępuje stare (tabela PowKontLoj).
public class KontoPowiazanie extends TableEntity {

    public KontoPowiazanie() {
        this(null);
    }

    public KontoPowiazanie(DataRecord record) {
        super("PowKontLoj", new String[] {"NoweKontoId", "StareKontoId"}, false, record);
    }

    public Integer getShopAccountId() { return intOf("StareKontoId"); }
    public void setAccountId(Integer v) { set("NoweKontoId", v); }
    public void setLinkedAccountId(Integer v) { set("StareKontoId", v); }
}
