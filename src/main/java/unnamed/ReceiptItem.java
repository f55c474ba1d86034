package unnamed;

// Pozycja paragonu (tabela PozPar: towar, ilość, stawka, rabat kwotowy, wartość brutto); id - pozycja w kasie.
public class ReceiptItem extends TableEntity {

    // Tabela ParPunkty (punkty paragonów): próba wersji bazy.
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("ParPunkty", conn, release);
    }

    private Integer id;

    public ReceiptItem(Integer id, DataRecord record) {
        super("PozPar", new String[] {"ParId", "Kolejnosc"}, false, record);
        this.id = id;
    }

    public Integer getId() { return id; }
    public void setParId(int parId) { set("ParId", Integer.valueOf(parId)); }
    public void setPosition(int position) { set("Kolejnosc", Integer.valueOf(position)); }

    public void insert(DbConnection conn) {
        save(false, conn, false);
    }
}
