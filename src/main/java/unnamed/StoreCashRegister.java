/*
 * Reads and writes cash registers in the Kasa table and their named parameters in KasPar through
 * DbUtil. An instance holds KasaId and Numer, plus Nazwa when loaded by find. The static methods
 * look registers up by id, by number, by printer unique number or by parameter value; they also
 * create a register, mark it active or inactive, and replace parameter values. Except for find,
 * which takes a close flag, every method passes false as the close argument.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Kasa w bazie PC-Market (tabela Kasa) i jej parametry (tabela KasPar: ParNazwa, ParWartosc).
 */
public class StoreCashRegister extends BaseEntity {

    /**
     * Only KasaId and Numer are read from the record, before initOriginalValues is called.
     */
    public StoreCashRegister(DataRecord dr) {
        values = new HashMap<>();
        readInt("KasaId", dr);
        readInt("Numer", dr);
        initOriginalValues();
    }

    /** Kasa KasaId z nazwą (null, gdy jej nie ma). */
    public static StoreCashRegister find(DbConnection conn, Integer kasaId, boolean close) {
        DataRecord r = DbUtil.queryRecord(conn, "select KasaId, Numer, Nazwa from Kasa where KasaId = :dKasaId", DbUtil.paramList("dKasaId", kasaId), null, close);
        if (r == null) {
            return null;
        }
        StoreCashRegister register = new StoreCashRegister(r);
        // Nazwa is loaded only on this path; registers built by findByEcr or create carry no Nazwa
        // value.
        register.readString("Nazwa", r);
        return register;
    }

    public String getName() {
        return getString("Nazwa");
    }

    public Integer getId() {
        return getInteger("KasaId");
    }

    /** Kasy o numerze i numerze unikatowym drukarki (ECR). */
    public static ArrayList findByEcr(DbConnection conn, int number, String uniqueEcrNumber) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dNumer", number));
        params.add(DbUtil.param("dNrUnikatowy", uniqueEcrNumber));
        // Results are ordered by KasaId, so the lowest id comes first. The list is empty when no
        // register matches both the number and the unique number.
        ResultCursor cur = DbUtil.query(conn, "select KasaId, Numer from Kasa where Numer = :dNumer and NrUnikatowy = :dNrUnikatowy order by KasaId",
                params, (QueryOptions) null, false);
        ArrayList ret = new ArrayList();
        while (cur.next()) {
            ret.add(new StoreCashRegister(cur.current()));
        }
        cur.close();
        return ret;
    }

    /** Nowa kasa o numerze number (typ aplikacji kasowej), w pierwszym magazynie bazy. */
    public static StoreCashRegister create(DbConnection conn, int number, String appType) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dNumer", number));
        params.add(DbUtil.param("dNazwa", "Kasa " + number));
        params.add(DbUtil.param("dTyp", appType));
        // The row takes min(MagId) from Magazyn, is named "Kasa " plus the number (3 gives "Kasa
        // 3") and is stored with Aktywny = 1. The identity query returns its new KasaId. With an
        // empty Magazyn table the aggregate still yields one row, with a null MagId.
        int id = DbUtil.execute(conn, "insert into Kasa (MagId, Numer, Nazwa, Typ, Aktywny) select min(MagId), :dNumer, :dNazwa, :dTyp, 1 from Magazyn",
                params, conn.getIdentityQuery(), false);
        // The register is read back, so the instance holds the stored KasaId and Numer.
        return new StoreCashRegister(DbUtil.queryRecord(conn, "select KasaId, Numer from Kasa where KasaId = :dKasaId",
                DbUtil.paramList("dKasaId", id), null, false));
    }

    /** Kasa, której parametr name ma wartość value (null, gdy żadna). */
    public static Integer findByParam(DbConnection conn, String name, String value) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dParNazwa", name));
        params.add(DbUtil.param("dParWartosc", value));
        // min(KasaId) picks the lowest register id when several registers share the value. The
        // aggregate returns a row even when nothing matches, so the no-match case arrives as a
        // null KasaId column and is returned as null.
        DataRecord rec = DbUtil.queryRecord(conn, "select min(KasaId) as KasaId from KasPar where ParNazwa = :dParNazwa and ParWartosc = :dParWartosc",
                params, null, false);
        return rec == null || rec.getValue("KasaId") == null ? null : Integer.valueOf(DbValues.toInt(rec.getValue("KasaId")));
    }

    /** Aktywna kasa o numerze (null, gdy jej nie ma). */
    public static DataRecord findByNumber(DbConnection conn, int number) {
        return DbUtil.queryRecord(conn, "select * from Kasa where Numer = :dNumer and Aktywny = 1",
                DbUtil.paramList("dNumer", number), null, false);
    }

    /** Kasy bazy (tylko aktywne: activeOnly) wg numeru. */
    public static ResultCursor openCursor(DbConnection conn, boolean activeOnly) {
        // activeOnly adds the Aktywny = 1 filter. The cursor is returned open, so closing it is
        // left to the caller.
        return DbUtil.query(conn, "select * from Kasa" + (activeOnly ? " where Aktywny = 1" : "") + " order by Numer",
                DbUtil.newParams(), (QueryOptions) null, false);
    }

    /** Numer unikatowy drukarki kasy; przy rejestracji kasa staje się aktywna. */
    public static void saveEcr(DbConnection conn, int kasaId, String uniqueEcrNumber, boolean registration) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dNrUnikatowy", uniqueEcrNumber));
        // Registration also sets Aktywny = 1; otherwise only NrUnikatowy changes and the active
        // flag stays as it was.
        DbUtil.execute(conn, "update Kasa set NrUnikatowy = :dNrUnikatowy" + (registration ? ", Aktywny = 1" : "")
                + " where KasaId = :dKasaId", params, "", false);
    }

    /** Kasa wyrejestrowana z konta CMarket przestaje być aktywna. */
    public static void deactivate(DbConnection conn, int kasaId) {
        DbUtil.execute(conn, "update Kasa set Aktywny = 0 where KasaId = :dKasaId", DbUtil.paramList("dKasaId", kasaId), "", false);
    }

    /** Wartość parametru kasy (null, gdy go nie ma). */
    public static String readParam(DbConnection conn, Integer kasaId, String name) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dParNazwa", name));
        DataRecord rec = DbUtil.queryRecord(conn, "select ParWartosc from KasPar where KasaId = :dKasaId and ParNazwa = :dParNazwa",
                params, null, false);
        // A missing parameter row gives null.
        return rec == null ? null : rec.getString("ParWartosc");
    }

    /**
     * Replaces a parameter by deleting any KasaId/ParNazwa row and then inserting one, so a single
     * row for that name remains. dParWartosc is added only after the delete has run, and the same
     * list then serves the insert.
     */
    public static void writeParam(DbConnection conn, Integer kasaId, String name, String value) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dParNazwa", name));
        DbUtil.execute(conn, "delete from KasPar where KasaId = :dKasaId and ParNazwa = :dParNazwa", params, "", false);
        params.add(DbUtil.param("dParWartosc", value));
        DbUtil.execute(conn, "insert into KasPar (KasaId, ParNazwa, ParWartosc) values (:dKasaId, :dParNazwa, :dParWartosc)",
                params, "", false);
    }
}
