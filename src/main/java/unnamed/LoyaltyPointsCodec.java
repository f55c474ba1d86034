package unnamed;

import java.util.ArrayList;

// Reguły naliczania punktów lojalnościowych zapisane w Konfig (grupy PunktyLojalSklep i PunktyLojal).
public class LoyaltyPointsCodec {

    /** Wiersze reguł punktowych sklepu albo centrali. */
    public static DataRecord[] loadPoints(DbConnection conn, AppContext context, boolean shop) {
        ResultCursor rows = ConfigReader.readRows(conn, shop ? "PunktyLojalSklep" : "PunktyLojal", true);
        ArrayList<DataRecord> list = new ArrayList<DataRecord>();
        while (rows.next()) {
            list.add(rows.getRecord());
        }
        return list.toArray(new DataRecord[0]);
    }

    /** Punkty lojalnościowe dopisane do opcji kontrahenta (Kontrahent.Rezerwa1). */
    public static String encode(String tags, Money points) { throw new ServiceException("Nieobsługiwana funkcja: LoyaltyPointsCodec.encode"); }
    public static Money decode(String tags) { throw new ServiceException("Nieobsługiwana funkcja: LoyaltyPointsCodec.decode"); }
}
