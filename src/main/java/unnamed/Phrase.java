package unnamed;

// Fraza (tabela Fraza); rekord frazy sklepu ma też SklepFrazaId.
public class Phrase extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Fraza", conn, release);
        return present;
    }

    public Phrase() {
        this(null);
    }

    public Phrase(DataRecord record) {
        super("Fraza", new String[] {"FrazaId"}, true, record);
    }

    public static boolean isAvailable() {
        return present;
    }

    public Integer getPhraseId() { return intOf("FrazaId"); }
    public Integer getShopPhraseId() { return intOf("SklepFrazaId"); }
}
