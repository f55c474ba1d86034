package unnamed;

// Dodatkowy kontrahent dokumentu; Znaczenie 1 - płatnik (tabela DokDodKth).
public class TaxpayerRecord extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("DokDodKth", conn, release);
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
