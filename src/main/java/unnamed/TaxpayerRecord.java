package unnamed;

// Dodatkowy kontrahent dokumentu; Znaczenie 1 - płatnik (tabela DokDodKth).
public class TaxpayerRecord extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("DokDodKth", conn, release);
        return present;
    }

    public TaxpayerRecord() {
        this(null);
    }

    public TaxpayerRecord(DataRecord record) {
        super("DokDodKth", new String[] {"DokId", "Znaczenie"}, false, record);
    }

    public int getKind() { return intOf("Znaczenie", 0); }
    public int getContractorId() { return intOf("KontrId", 0); }
}
