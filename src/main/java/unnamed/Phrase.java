package unnamed;

// Fraza (tabela Fraza); we frazie przysłanej ze sklepu FrazaId jest sklepowe, a CentrFrazaId wskazuje frazę centrali.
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

    public Integer getPhraseId() { return intOf("CentrFrazaId"); }
    public Integer getShopPhraseId() { return intOf("FrazaId"); }
}
