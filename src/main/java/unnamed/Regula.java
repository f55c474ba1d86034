/*
 * Maps rows of the Regula table to an entity whose field values live in the BaseEntity value map,
 * and offers static finders, change queries, an importer and single-row writes for those rows.
 * initSchema probes the schema and sets three static flags shared by every instance; readById,
 * field loading, the created and deleted setters, markDeleted and the MySQL insert path all read
 * them, so initSchema has to run first. Reads bind named parameters, run SQL through DbUtil and
 * wrap each row with the DataRecord constructor, and the cursor-returning methods that take a
 * Filter map rows through a RegulaFilterMapper. importRegula turns one incoming record into a
 * Regula plus RegulaTowar, RegulaParam, RegulaProg and RegulaAsort child rows, inside a
 * transaction it opens itself unless one is already running. Several methods take a boolean that
 * makes them close the connection on the way out; otherwise the caller keeps ownership of it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Cloneable is paired with the clone override near the end, which builds a fresh Regula through
 * the default constructor and copies the value map into it.
 */
public class Regula extends BaseEntity implements Cloneable {
    /**
     * Column metadata handed to the BaseEntity SQL builders in save and update; both constructors
     * fill these arrays with the same values, so a change has to be made in both.
     */
    private String[] primaryKeyColumns;
    private String[] changeColumns;
    private String[] extendedColumns;
    private String tableName;
    private String[] intColumns;
    /**
     * The schema flags are static, so one initSchema call sets them for every instance. They start
     * false, which makes readById return null and leaves Utworzono and Usunieto out of loading,
     * setters and MySQL inserts until initSchema has found them.
     */
    private static boolean tableExists = false;
    private static boolean hasCreatedColumn = false;
    private static boolean hasDeletedColumn = false;

    /**
     * Returns the cached result of the last initSchema run, not a live check; false before
     * initSchema is ever called.
     */
    public static boolean getTableExists()
    {
        return tableExists;
    }

    /**
     * Checks whether the table exists and whether it has the optional Utworzono and Usunieto columns.
     * @param db
     * @param closeDb
     */
    public static void initSchema(DbConnection db, boolean closeDb) {
        // tableExists is reassigned on each call, but the two column flags are only ever set to
        // true here, so a later call never clears them even if the columns disappear.
        try
        {
            tableExists = DbUtil.checkTableExists("Regula", db, false);

            HashSet<String> columns = DbUtil.getColumnNames(db, "Regula", false);
            // The membership tests use lower-case names and a HashSet compares strings exactly, so
            // the flags turn on only when getColumnNames reports the names in that case.
            if (columns.contains("utworzono"))
            {
                hasCreatedColumn = true;
            }

            if (columns.contains("usunieto"))
            {
                hasDeletedColumn = true;
            }
        }
        catch (Throwable t)
        {
            // Any failure is printed and swallowed. If the table check throws, the column scan
            // never runs and both column flags keep their earlier values.
            t.printStackTrace();
        }
        finally
        {
            // The connection is closed only when closeDb is true, whether or not the probe
            // succeeded.
            if (closeDb)
            {
                db.close();
            }
        }
    }

    /**
     * Find id of the object by central id
     * @param db
     * @param centrRegulaId
     * @param closeDb
     * @return
     */
    public static Integer findIdByCentrId(DbConnection db, Integer centrRegulaId, boolean closeDb)
    {
        // Returns null both when no row has the given central id and when the query fails, because
        // DbException and JsonException are only printed here, unlike the finders below which wrap
        // and rethrow.
        Integer id = null;
        try
        {
            String sql = "select * from Regula where CentrRegulaId = :dCentrRegulaId";
            ArrayList list = DbUtil.newParams();
            list.add(DbUtil.createParam("dCentrRegulaId", centrRegulaId));
            DataRecord record = DbUtil.querySingle(db, sql, list, new RegulaMapper(), false);

            if (record != null)
            {
                // The result is the local RegulaId of the matched row, not the central id that was
                // passed in.
                id = record.getInteger("RegulaId");
            }
        }
        catch (DbException dbe)
        {
            dbe.printStackTrace();
        }
        catch (JsonException jse)
        {
            jse.printStackTrace();
        }
        finally
        {
            if (closeDb)
            {
                db.close();
            }
        }
        return id;
    }

    /**
     * find id of the first regula of given type that has no central id
     * @param db
     * @param rootType
     * @param closeDb
     * @return
     * @throws Exception
     */
    public static Integer findRootIdByType(DbConnection db, int rootType, boolean closeDb) throws Exception
    {
        Integer id = null;
        try
        {
            // Only rows without a central id qualify, and they are ordered by RegulaId, so the
            // choice among several roots of one type follows id order rather than storage order.
            String sql = "select * from Regula where Typ = :dTyp and CentrRegulaId is null order by RegulaId";
            ArrayList list = DbUtil.newParams();
            list.add(DbUtil.createParam("dTyp", rootType));
            DataRecord dr = DbUtil.querySingle(db, sql, list, null, false);
            if (dr != null)
            {
                id = DbValues.toInteger(dr.getValue("RegulaId"));
            }
        }
        catch (Throwable t)
        {
            // Every failure, checked or not, is rethrown as a plain Exception that keeps the
            // original message and cause, so callers handle a single exception type.
            throw new Exception(t.getMessage(), t);
        }
        finally
        {
            if (closeDb)
            {
                db.close();
            }
        }
        return id;
    }

    /**
     * find id of the regula whose parameter with meaning 3 has the given Param1 value
     * @param db
     * @param sklepId
     * @param closeDb
     * @return
     * @throws Exception
     */
    public static Integer findIdByParam1(DbConnection db, int sklepId, boolean closeDb) throws Exception
    {
        Integer id = null;
        try
        {
            // Queries RegulaParam rather than Regula, with Znaczenie fixed at 3 and the caller's
            // sklepId matched against Param1. The result is the owning RegulaId of the parameter
            // row, or null when no parameter row matches.
            String sql = "select * from RegulaParam where Znaczenie = :dZnaczenie and Param1 = :dParam1 order by RegulaId";
            ArrayList list = DbUtil.newParams();
            list.add(DbUtil.createParam("dZnaczenie", 3));
            list.add(DbUtil.createParam("dParam1", sklepId));
            DataRecord dr = DbUtil.querySingle(db, sql, list, null, false);
            if (dr != null)
            {
                id = DbValues.toInteger(dr.getValue("RegulaId"));
            }
        }
        catch (Throwable t)
        {
            throw new Exception(t.getMessage(), t);
        }
        finally
        {
            if (closeDb)
            {
                db.close();
            }
        }
        return id;
    }

    /**
     * Mark a record as deleted/inactive. Performs a raw SQL update.
     * @param db
     * @param id
     * @param usunieto
     * @param closeDb
     * @throws Exception
     */
    public static void markDeleted(DbConnection db, int id, DateTimeValue usunieto, boolean closeDb) throws Exception
    {
        try
        {
            // A soft delete: the row stays and Aktywny drops to 0. Usunieto is stamped as well
            // only when initSchema found that column.
            String sql = hasDeletedColumn ? "update Regula set Aktywny = 0, Usunieto = :dUsunieto where RegulaId = :dId" : "update Regula set Aktywny = 0 where RegulaId = :dId";
            ArrayList list = DbUtil.newParams();
            list.add(DbUtil.createParam("dId", id));
            list.add(DbUtil.createParam("dUsunieto", usunieto));
            DbUtil.executeUpdate(db, sql, list, "", false);
        }
        catch (Throwable t)
        {
            throw new Exception(t.getMessage(), t);
        }
        finally
        {
            if (closeDb)
            {
                db.close();
            }
        }
    }

    /**
     * Builds a blank entity with the same column metadata as the record constructor, then runs
     * loadFields over an empty ResultMap, so nothing is taken from a database row.
     */
    public Regula() {
        primaryKeyColumns = new String[1];
        primaryKeyColumns[0] = "RegulaId";
        changeColumns = new String[1];
        changeColumns[0] = "Zmiana";
        extendedColumns = new String[2];
        extendedColumns[0] = "Zmiana";
        extendedColumns[1] = "Utworzono";
        tableName= "Regula";
        intColumns = new String[4];
        intColumns[0] = "Int1";
        intColumns[1] = "Int2";
        intColumns[2] = "Int3";
        intColumns[3] = "Int4";
        // loadFields rebuilds the value map and calls markLoaded, so this runs last, after the
        // metadata arrays are set.
        loadFields(new ResultMap());
    }

    /**
     * @param dr Istniej¹cy rekord z bazy
     */
    public Regula(DataRecord dr) {
        // Wraps a row already read from the database. The finders in this class pass it records
        // from select * over Regula, or from select R.* with the extra RegulaSklepAktywny column.
        primaryKeyColumns = new String[1];
        primaryKeyColumns[0] = "RegulaId";
        changeColumns = new String[1];
        changeColumns[0] = "Zmiana";
        extendedColumns = new String[2];
        extendedColumns[0] = "Zmiana";
        extendedColumns[1] = "Utworzono";
        tableName= "Regula";
        intColumns = new String[4];
        intColumns[0] = "Int1";
        intColumns[1] = "Int2";
        intColumns[2] = "Int3";
        intColumns[3] = "Int4";
        loadFields(dr);
    }


    public void setRegulaId(Integer value) {
        setInteger("RegulaId", value);
    }


    public Integer getRegulaId() {
        return getInteger("RegulaId");
    }


    public void setName(String value) {
        setString("Nazwa", value);
    }


    public String getName() {
        return getString("Nazwa");
    }


    public void setType(int value) {
        setInteger("Typ", value);
    }


    /**
     * Unboxes the stored Integer, so a null Typ throws NullPointerException here; isEqual and
     * importRegula go through int conversions of Typ as well.
     */
    public int getType() {
        return getInteger("Typ");
    }


    public void setTypeCard(Integer value) {
        setInteger("TypKarty", value);
    }


    public Integer getTypeCard() {
        return getInteger("TypKarty");
    }


    public void setDateTimeFrom(DateTimeValue value) {
        setDateTime("DataCzasOd", value);
    }


    public DateTimeValue getDateTimeFrom() {
        return getDateTime("DataCzasOd");
    }


    public void setDateTimeTo(DateTimeValue value) {
        setDateTime("DataCzasDo", value);
    }


    public DateTimeValue getDateTimeTo() {
        return getDateTime("DataCzasDo");
    }


    public void setPriority(int value) {
        setInteger("Priorytet", value);
    }


    public Integer getPriority() {
        return getInteger("Priorytet");
    }


    public void setNumber1(Money value) {
        setMoney("Number1", value);
    }


    public Money getNumber1() {
        return getMoney("Number1");
    }


    public void setNumber2(Money value) {
        setMoney("Number2", value);
    }


    public Money getNumber2() {
        return getMoney("Number2");
    }


    public void setNumber3(Money value) {
        setMoney("Number3", value);
    }


    public Money getNumber3() {
        return getMoney("Number3");
    }


    public void setNumber4(Money value) {
        setMoney("Number4", value);
    }


    public Money getNumber4() {
        return getMoney("Number4");
    }


    public void setInt1(int value) {
        setInteger("Int1", value);
    }


    public Integer getInt1() {
        return getInteger("Int1");
    }


    public void setInt2(Integer value) {
        setInteger("Int2", value);
    }


    public Integer getInt2() {
        return getInteger("Int2");
    }


    public void setInt3(Integer value) {
        setInteger("Int3", value);
    }


    public Integer getInt3() {
        return getInteger("Int3");
    }


    public void setInt4(Integer value) {
        setInteger("Int4", value);
    }


    public Integer getInt4() {
        return getInteger("Int4");
    }


    public void setStr1(String value) {
        setString("Str1", value);
    }


    public String getStr1() {
        return getString("Str1");
    }


    public void setStr2(String value) {
        setString("Str2", value);
    }


    public String getStr2() {
        return getString("Str2");
    }


    public void setChangeDate(DateTimeValue value) {
        setDateTime("Zmiana", value);
    }


    public void setActive(int value) {
        setInteger("Aktywny", value);
    }


    /**
     * Like getType, this unboxes, so a null Aktywny throws NullPointerException rather than
     * returning a default.
     */
    public int getActive() {
        return getInteger("Aktywny");
    }

    public void setCentrRegulaId(Integer centrRegulaId)
    {
        setInteger("CentrRegulaId", centrRegulaId);
    }

    public void setCreatedDate(DateTimeValue utworzono)
    {
        // Without a Utworzono column the value is dropped silently rather than stored.
        if (hasCreatedColumn)
        {
            setDateTime("Utworzono", utworzono);
        }
    }

    public void setDeletedDate(DateTimeValue usunieto) {
        // Without a Usunieto column the value is dropped silently, matching markDeleted, which
        // also leaves Usunieto out in that case.
        if (hasDeletedColumn)
        {
            setDateTime("Usunieto", usunieto);
        }
    }


    private void loadFields(DataRecord dr) {
        // A fresh map is created on every call, so any value set before loading is discarded.
        values = new HashMap();
        loadInteger("RegulaId", dr);
        loadString("Nazwa", dr);
        loadInteger("Typ", dr);
        loadInteger("TypKarty", dr);
        loadDateTime("DataCzasOd", dr);
        loadDateTime("DataCzasDo", dr);
        loadInteger("Priorytet", dr);
        loadMoney("Number1", dr);
        loadMoney("Number2", dr);
        loadMoney("Number3", dr);
        loadMoney("Number4", dr);
        loadInteger("Int1", dr);
        loadInteger("Int2", dr);
        loadInteger("Int3", dr);
        loadInteger("Int4", dr);
        loadStringWithFlag("Str1", dr,  true);
        loadStringWithFlag("Str2", dr,  true);
        loadDateTime("Zmiana", dr);
        loadInteger("Aktywny", dr);
        loadInteger("CentrRegulaId", dr);

        // Utworzono and Usunieto are read only when initSchema found those columns, so an entity
        // loaded before initSchema lacks them even if the row has them.
        if (hasCreatedColumn)
        {
            loadDateTime("Utworzono", dr);
        }
        if (hasDeletedColumn)
        {
            loadDateTime("Usunieto", dr);
        }
        // markLoaded runs after every field is in place, at the end of both constructors.
        super.markLoaded();
    }

    /**
     * Alias for readById with the same arguments and behaviour.
     */
    public static Regula load(DbConnection db, int pcmRegulaId, boolean closeDb) throws Exception { return readById(db, pcmRegulaId, closeDb); }

    /**
     * Read by Id
     * @param db
     * @param pcmRegulaId
     * @param closeDb
     * @return
     * @throws Exception
     */
    public static Regula readById(DbConnection db, int pcmRegulaId, boolean closeDb) throws Exception {
        // Reads one row by its local RegulaId. The result is null when the id is unknown, and also
        // when the table is not known to exist.
        Regula r = null;
        try
        {
            // Without a prior initSchema that found the table, no query runs and null comes back,
            // the same result as for an unknown id.
            if (tableExists)
            {
                String sql = "select * from Regula where RegulaId = :dRegulaId";
                ArrayList list = DbUtil.newParams();
                list.add(DbUtil.createParam("dRegulaId", pcmRegulaId));
                DataRecord dr = DbUtil.querySingle(db, sql, list, null, false);
                if (dr != null)
                {
                    r = new Regula(dr);
                }
            }
        }
        catch (DbException dbe)
        {
            // Only DbException is wrapped, with a fixed tag prefixed to its message; other
            // exceptions pass through unchanged, and the finally block still closes the connection
            // when asked.
            throw new Exception("[Pcm72Regula.odczytaj] "+dbe.getMessage(), dbe);
        }
        finally
        {
            if (closeDb)
            {
                db.close();
            }
        }
        return r;
    }

    /**
     * Returns every row of the given type whatever its Aktywny value, or an empty list when none
     * match. The connection stays open for the caller.
     */
    public static List findAllByType(DbConnection db, int type) throws Exception {
        try
        {
            List<Regula> listaRegul = new ArrayList<Regula>();
            String sql = "select * from Regula where Typ = :dTyp";
            ArrayList list = DbUtil.newParams();
            list.add(DbUtil.createParam("dTyp", type));
            ResultCursor rc = DbUtil.query(db, sql, list, null, false);
            while (rc.next())
            {
                listaRegul.add(new Regula(rc.getRecord()));
            }
            rc.close();
            return listaRegul;
        }
        catch (DbException dbe)
        {
            throw new Exception(dbe.getMessage(), dbe);
        }
    }

    /**
     * Takes the central id as a String and returns a Regula for the first row the cursor yields,
     * or null when none match; any further matches are ignored.
     */
    public static Regula findByCentrId(DbConnection db, String idR) throws Exception
    {
        try
        {
            Regula regula = null;
            String sql = "SELECT * FROM Regula WHERE CentrRegulaId = :dCentrRegulaId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.createParam("dCentrRegulaId", idR));
            ResultCursor cursor = DbUtil.query(db, sql, params, null, false);

            if(cursor.next())
            {
                regula = new Regula(cursor.getRecord());
            }
            cursor.close();
            return regula;
        }
        catch (DbException dbe)
        {
            throw new Exception(dbe.getMessage(), dbe);
        }
    }

    /**
     * Produces the fixed list " (16,18,...,2021) " with padding spaces on both sides, so it can be
     * appended straight after NOT IN. listChangedAfter, listNotExcluded and both shop queries use
     * it to exclude these types.
     */
    private static String excludedTypesSql() {
        StringBuffer typeIds = new StringBuffer();
        typeIds.append(" (");
        typeIds.append(16).append(",");
        typeIds.append(18).append(",");
        typeIds.append(2011).append(",");
        typeIds.append(2012).append(",");
        typeIds.append(2013).append(",");
        typeIds.append(2051).append(",");
        typeIds.append(2061).append(",");
        typeIds.append(2062).append(",");
        typeIds.append(2065).append(",");
        typeIds.append(2070).append(",");
        typeIds.append(2071).append(",");
        typeIds.append(2066).append(",");
        typeIds.append(2075).append(",");
        typeIds.append(2076).append(",");
        typeIds.append(2068).append(",");
        typeIds.append(2069).append(",");
        // The last id is appended without a trailing comma, so a new id added after it needs one
        // on this line.
        typeIds.append(2021);
        typeIds.append(") ");
        return typeIds.toString();
    }

    /**
     * Gives " (5000,5001,5002,5003,5004,5005) ". isSpecialType tests the same six values, so
     * change both together to keep them in agreement.
     */
    public static String typeIdsSql() {
        StringBuffer typeIds = new StringBuffer();

        typeIds.append(" (");
        typeIds.append(5000).append(",");
        typeIds.append(5001).append(",");
        typeIds.append(5002).append(",");
        typeIds.append(5003).append(",");
        typeIds.append(5004).append(",");
        typeIds.append(5005);
        typeIds.append(") ");
        return typeIds.toString();
    }

    /**
     * Returns true for exactly the six type ids listed by typeIdsSql and false for every other
     * value.
     */
    public static boolean isSpecialType(int regType) {
        switch (regType) {
            case 5000:
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5005:
                return true;
            default:
                return false;
        }
    }

    /**
     * Pobieranie aktywnych regul
     * @param db
     * @param filter
     * @param closeDb
     * @return
     */
    public static ResultCursor listActive(DbConnection db, Filter filter, boolean closeDb)
    {
        // Returns active rows whose type is in the typeIdsSql list, mapped through a
        // RegulaFilterMapper built from db and filter. closeDb is handed to DbUtil.query rather
        // than acted on here.
        ResultCursor rc;

        try
        {
            String sql =
                    "SELECT * FROM Regula " +
                            "WHERE Regula.typ IN " + typeIdsSql() + " AND " +
                            "Regula.Aktywny = 1";
            rc = DbUtil.query(db,
                    sql,
                    DbUtil.newParams(),
                    new RegulaFilterMapper(db, filter), closeDb);
        }
        catch (DbException e)
        {
            // A DbException is not propagated: the caller gets an empty cursor, indistinguishable
            // from a query that matched nothing.
            rc = DbValues.cursorOf(new DataRecord[0]);
        }

        return rc;
    }

    /**
     * Returns active rows of the typeIdsSql types whose Str2 differs from every value in
     * notInStr2. An empty set adds no condition and returns all such rows, while a null set fails
     * on the size call.
     */
    public static List listByStr2NotIn(DbConnection db, HashSet<String> notInStr2)
    {
        StringBuilder builder = new StringBuilder("SELECT * FROM Regula  ");
        builder.append(" WHERE Regula.Aktywny = 1  ");
        builder.append(" AND Regula.typ IN " + typeIdsSql());
        ArrayList params = DbUtil.newParams();

        // Under SQL comparison rules a row whose Str2 is NULL fails every <> test, so such rows
        // are left out whenever the set is non-empty.
        if(notInStr2.size() > 0)
        {
            builder.append(" AND ( ");
            int index = 0;
            // Each value gets its own indexed placeholder, so the HashSet's iteration order does
            // not matter. With {"a","b"} the clause becomes Str2 <> :dExcluded0 AND Str2 <>
            // :dExcluded1, and each name is bound to the value seen at that index.
            for (String s : notInStr2)
            {
                // each excluded value is bound as a parameter
                builder.append(" Regula.Str2 <>:dExcluded").append(index).append(" AND");
                params.add(DbUtil.createParam("dExcluded" + index, s));
                index++;
            }
            // Removes the trailing " AND" left by the last iteration, exactly four characters;
            // changing the appended text means changing this count too.
            builder.delete(builder.length()-4, builder.length());
            builder.append(" ) ");
        }
        List<Regula> toReturn = new ArrayList<Regula>();
        ResultCursor cursor = DbUtil.query(db, builder.toString(), params, null, false);

        while(cursor.next())
        {
            toReturn.add(new Regula(cursor.getRecord()));
        }
        cursor.close();
        return toReturn;
    }
    /**
     * Selects only Regula columns through the join, so the entities carry no RegulaSklep fields.
     * The activity check is made on the shop assignment, and Regula.Aktywny itself is not
     * filtered.
     */
    public static List listBySklep(DbConnection db, int idSklep)
    {
        StringBuilder builder = new StringBuilder("SELECT Regula.* FROM Regula  ");
        builder.append(" JOIN RegulaSklep ON (RegulaSklep.RegulaId = Regula.RegulaId) ");
        builder.append(" WHERE RegulaSklep.Aktywny = 1 AND RegulaSklep.SklepId =:dSklepId ");
        List<Regula> toReturn = new ArrayList<Regula>();
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.createParam("dSklepId", idSklep));
        ResultCursor cursor = DbUtil.query(db, builder.toString(), params, null, false);

        while(cursor.next())
        {
            toReturn.add(new Regula(cursor.getRecord()));
        }
        cursor.close();
        return toReturn;
    }

    /**
     * Looks up a row by Str2 within the typeIdsSql types and returns null when nothing matches.
     * The RegulaFilterMapper receives the row before it is wrapped.
     */
    public static Regula findByStr2(DbConnection db, String ean, Filter filter, boolean closeDb)
    {
        StringBuilder builder = new StringBuilder("SELECT * FROM Regula  ");
        builder.append("WHERE Regula.typ IN " + typeIdsSql());
        // Relies on the trailing space that typeIdsSql emits after its closing parenthesis to
        // separate the list from AND.
        builder.append("AND Regula.Str2 =:dStr2");

        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.createParam("dStr2", ean));

        DataRecord byStr2 = DbUtil.querySingle(db, builder.toString(), params, new RegulaFilterMapper(db,filter), false);
        if(byStr2 != null)
        {
            return new Regula(byStr2);
        }
        return null;
    }

    /**
     * Turns string ids into SQL list text, parsing each one so only integers reach the statement:
     * {" 3","7 "} gives "(3,7)". A non-numeric or empty entry throws NumberFormatException, and an
     * empty array gives "()".
     */
    private static String integerListSql(String[] values) {
        StringBuilder list = new StringBuilder("(");
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0) list.append(",");
            list.append(Integer.parseInt(values[i].trim()));
        }
        list.append(")");
        return list.toString();
    }

    /**
     * Accepts "1,2" or "(1,2)" and returns " (1,2) ". Only one outer pair of parentheses is
     * stripped, and blank text such as " " ends in parseInt of an empty string and a
     * NumberFormatException.
     */
    private static String typeIdListSql(String typIds) {
        String list = typIds.trim();
        if (list.startsWith("(") && list.endsWith(")"))
        {
            list = list.substring(1, list.length() - 1);
        }
        return " " + integerListSql(list.split(",")) + " ";
    }

    /**
     * Returns rows changed after since, outside the excluded types, as a cursor mapped through
     * RegulaFilterMapper. ids forces those rows in even if unchanged, and typIds narrows the types
     * further; typIds must not be null, because its length is read.
     */
    public static ResultCursor listChangedAfter(DbConnection db, DateTimeValue since, String[] ids, String typIds, Filter filter, boolean closeDb) {
        try
        {
            String sql = "select * from Regula";
            sql = sql + " where Zmiana >:data AND " +
                    "Regula.typ NOT IN " + excludedTypesSql();

            if (ids != null && ids.length > 0)
            {
                String wherePerfixShk = integerListSql(ids);
                sql = "select * from Regula";
                // The OR sits inside the parentheses, so listed ids still meet the excluded-type
                // rule and any typIds filter: with ids {"4"}, a row 4 of type 16 is still not
                // returned.
                sql = sql + " where (Zmiana >:data OR RegulaId in "+wherePerfixShk+") AND " +
                        "Regula.typ NOT IN "+excludedTypesSql();
            }

            // An empty typIds string skips the extra type restriction entirely.
            if(typIds.length() > 0)
            {
                sql+=  " AND Regula.typ IN " + typeIdListSql(typIds) ;
            }
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.createParam("data", since));
            return DbUtil.query(db, sql, params, new RegulaFilterMapper(db, filter), closeDb);
        }
        catch (DbException dbe)
        {
            // On a query or id-parsing failure the connection is closed here when closeDb is set,
            // and the original exception is rethrown. On success the flag is passed on to
            // DbUtil.query instead.
            if (closeDb) db.close();
            throw dbe;
        }
        catch (NumberFormatException nfe)
        {
            if (closeDb) db.close();
            throw nfe;
        }
    }

    /**
     * Builds a Regula from an incoming record, writes it with its child rows and returns the
     * RegulaId that ends up on the entity. enableCommit only decides whether db is closed in
     * finally; committing depends on whether this method opened the transaction.
     */
    public static int importRegula(DbConnection db, DataRecord obj, boolean enableCommit)  throws Exception {
        int result = 0;
        boolean completeTransaction = false;
        try {
            DataRecordList rl = null;
            Regula regula = new Regula();
            // When an external id is present it becomes the local RegulaId, and save keeps it
            // instead of taking a generated one; without it, the id comes from the insert.
            if (obj.has("ExtRegulaId") && obj.getValue("ExtRegulaId") != null) {
                regula.setRegulaId(Integer.parseInt(obj.getString("ExtRegulaId")));
            }
            regula.setName(obj.getString("Nazwa"));
            // Nazwa, Typ and Aktywny are read without presence checks. setType and setActive take
            // int, so a null Typ or Aktywny unboxes into a NullPointerException, which the catch
            // below wraps.
            regula.setType(obj.getInteger("Typ"));
            if (obj.has("TypKarty") && obj.getValue("TypKarty") != null) {
                regula.setTypeCard(obj.getInteger("TypKarty"));
            }
            if (obj.has("DataCzasOd") && obj.getValue("DataCzasOd") != null) {
                regula.setDateTimeFrom(DateUtils.parse(obj.getDateValue("DataCzasOd")));
            }
            if (obj.has("DataCzasDo") && obj.getValue("DataCzasDo") != null) {
                regula.setDateTimeTo(DateUtils.parse(obj.getDateValue("DataCzasDo")));
            }
            if (obj.has("Priorytet") && obj.getValue("Priorytet") != null) {
                regula.setPriority(obj.getInteger("Priorytet"));
            }
            if (obj.has("Number1") && obj.getValue("Number1") != null) {
                regula.setNumber1(Money.toMoney(obj.getDecimal("Number1")));
            }
            if (obj.has("Number2") && obj.getValue("Number2") != null) {
                regula.setNumber2(Money.toMoney(obj.getDecimal("Number2")));
            }
            if (obj.has("Number3") && obj.getValue("Number3") != null) {
                regula.setNumber3(Money.toMoney(obj.getDecimal("Number3")));
            }
            if (obj.has("Number4") && obj.getValue("Number4") != null) {
                regula.setNumber4(Money.toMoney(obj.getDecimal("Number4")));
            }
            if (obj.has("Int1") && obj.getValue("Int1") != null) {
                regula.setInt1(obj.getInteger("Int1"));
            }
            if (obj.has("Int2") && obj.getValue("Int2") != null) {
                regula.setInt2(obj.getInteger("Int2"));
            }
            if (obj.has("Int3") && obj.getValue("Int3") != null) {
                regula.setInt3(obj.getInteger("Int3"));
            }
            if (obj.has("Int4") && obj.getValue("Int4") != null) {
                regula.setInt4(obj.getInteger("Int4"));
            }
            if (obj.has("Str1") && obj.getValue("Str1") != null) {
                regula.setStr1(obj.getString("Str1"));
            }
            if (obj.has("Str2") && obj.getValue("Str2") != null) {
                regula.setStr2(obj.getString("Str2"));
            }
            regula.setActive(obj.getInteger("Aktywny"));
            // The created and deleted dates pass through setters that drop them when initSchema
            // has not found those columns.
            if (obj.has("Utworzono") && obj.getValue("Utworzono") != null) {
                regula.setCreatedDate(DateUtils.parse(obj.getDateValue("Utworzono")));
            }
            if (obj.has("Usunieto") && obj.getValue("Usunieto") != null) {
                regula.setDeletedDate(DateUtils.parse(obj.getDateValue("Usunieto")));
            }

            // A transaction is opened only if the caller has none. completeTransaction records
            // that ownership, so the commit and rollback below touch only a transaction started
            // here.
            if(!db.isInTransaction())
            {
                db.beginTransaction();
                completeTransaction = true;
            }

            // The parent is saved first because every child row takes regula.getRegulaId(), which
            // the insert fills in when no external id was given.
            regula.save(true, db, false);

            // Unlike the scalar fields, the child lists are read without has() checks before
            // size() is called on them.
            rl = obj.getList("RegulaTowar");
            for(int i = 0; i < rl.size(); i++) {
                DataRecord dr = (DataRecord)rl.get(i);
                RegulaTowarRecord record = new RegulaTowarRecord();
                record.setRegulaId(regula.getRegulaId());
                // Product and assortment ids arrive as strings and go through Integer.parseInt, so
                // a non-numeric id aborts the whole import.
                record.setTowarId(Integer.parseInt(dr.getString("ExtTowId")));
                record.setZnaczenie(dr.getInteger("Znaczenie"));
                if (dr.has("Ilosc") && dr.getValue("Ilosc") != null) {
                    record.setIlosc(Money.toMoney(dr.getDecimal("Ilosc")));
                }
                if (dr.has("Cena") && dr.getValue("Cena") != null) {
                    record.setCena(Money.toMoney(dr.getDecimal("Cena")));
                }
                if (dr.has("Parametr") && dr.getValue("Parametr") != null) {
                    record.setParametr(dr.getInteger("Parametr"));
                }
                record.save(true, db, false);
            }

            rl = obj.getList("RegulaParam");
            for(int i = 0; i < rl.size(); i++) {
                DataRecord dr = (DataRecord)rl.get(i);
                RegulaParamRecord record = new RegulaParamRecord();
                record.setRegulaId(regula.getRegulaId());
                record.setZnaczenie(dr.getInteger("Znaczenie").intValue());
                if (dr.has("Param1") && dr.getValue("Param1") != null) {
                    record.setParam1(dr.getInteger("Param1"));
                }
                if (dr.has("Param2") && dr.getValue("Param2") != null) {
                    record.setParam2(dr.getString("Param2"));
                }
                record.save(true, db, false);
            }

            rl = obj.getList("RegulaProg");
            for(int i = 0; i < rl.size(); i++) {
                DataRecord dr = (DataRecord)rl.get(i);
                RegulaProgRecord record = new RegulaProgRecord();
                record.setRegulaId(regula.getRegulaId());
                record.setZnaczenie(dr.getInteger("Znaczenie").intValue());
                if (dr.has("ProgOd") && dr.getValue("ProgOd") != null) {
                    record.setProgOd(Money.toMoney(dr.getDecimal("ProgOd")));
                }
                if (dr.has("ProgDo") && dr.getValue("ProgDo") != null) {
                    record.setProgDo(Money.toMoney(dr.getDecimal("ProgDo")));
                }
                if (dr.has("Wartosc1") && dr.getValue("Wartosc1") != null) {
                    record.setWartosc1(Money.toMoney(dr.getDecimal("Wartosc1")));
                }
                if (dr.has("Wartosc2") && dr.getValue("Wartosc2") != null) {
                    record.setWartosc2(Money.toMoney(dr.getDecimal("Wartosc2")));
                }
                record.save(true, db, false);
            }

            rl = obj.getList("RegulaAsort");
            for(int i = 0; i < rl.size(); i++) {
                DataRecord dr = (DataRecord) rl.get(i);
                RegulaAsortRecord record = new RegulaAsortRecord();
                record.setRegulaId(regula.getRegulaId());
                record.setAsortId(Integer.parseInt(dr.getString("ExternalAsId")));
                // Plain assortment links are stored with type 0, while the RegulaAsortProg list
                // below writes the same record kind with type 2.
                record.setType(0);
                record.save(true, db, false);
            }
            rl = obj.getList("RegulaAsortProg");
            for(int i = 0; i < rl.size(); i++) {
                DataRecord dr = (DataRecord) rl.get(i);
                RegulaAsortRecord record = new RegulaAsortRecord();
                record.setRegulaId(regula.getRegulaId());
                record.setAsortId(Integer.parseInt(dr.getString("ExternalAsId")));
                record.setType(2);
                record.save(true, db, false);
            }

            if(completeTransaction)
            {
                db.commit();
            }
            result = regula.getRegulaId();
        } catch (Throwable t) {
            // A failure rolls back only a transaction opened here and is rethrown wrapped. Inside
            // a caller's transaction, the writes already made are left for the caller to commit or
            // roll back.
            if(completeTransaction)
            {
                db.rollback();
            }
            throw new Exception(t.getMessage(), t);
        } finally {
            if (enableCommit) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Returns every row whose type is outside excludedTypesSql, active or not, with no mapper. On
     * failure db is closed when closeDb is set, and the error is rethrown wrapped.
     */
    public static ResultCursor listNotExcluded(DbConnection db, boolean closeDb) throws Exception
    {
        try
        {
            String sql = "select * from Regula where Regula" +
                    ".typ not in " + excludedTypesSql();
            return DbUtil.query(db, sql, DbUtil.newParams(), null, closeDb);
        }
        catch (Throwable t)
        {
            if (closeDb)
            {
                db.close();
            }
            throw new Exception(t.getMessage(), t);
        }
    }

    /**
     * Gives " (10,...,15,100,...,112) ". It is used only in the two shop change queries, to pull
     * in changed rows of these types whatever their shop assignment.
     */
    private static String typeIdsSqlAlt() {
        StringBuffer typeIds = new StringBuffer();
        typeIds.append(" (");
        typeIds.append(10).append(",");
        typeIds.append(11).append(",");
        typeIds.append(12).append(",");
        typeIds.append(13).append(",");
        typeIds.append(14).append(",");
        typeIds.append(15).append(",");
        typeIds.append(100).append(",");
        typeIds.append(101).append(",");
        typeIds.append(102).append(",");
        typeIds.append(103).append(",");
        typeIds.append(104).append(",");
        typeIds.append(105).append(",");
        typeIds.append(106).append(",");
        typeIds.append(107).append(",");
        typeIds.append(108).append(",");
        typeIds.append(109).append(",");
        typeIds.append(110).append(",");
        typeIds.append(111).append(",");
        typeIds.append(112);
        typeIds.append(") ");
        return typeIds.toString();
    }

    /**
     * A row qualifies if it changed after since and is assigned to the shop or has a RegulaParam
     * with Znaczenie 90 and Param1 2. It also qualifies if it has a RegulaSklep row for the shop
     * changed after since, or if it changed and has a typeIdsSqlAlt type. Listed ids are added on
     * top.
     */
    public static ResultCursor listChangedForSklep(DbConnection db, DateTimeValue since, String[] ids, String typIds, int sklepId, Filter filter, boolean closeDb) {
        try
        {
            // rules changed for the shop or for all shops, rules whose shop assignment changed, changed rules of the listed types
            String condition = "((R.Zmiana > :dZmiana AND " +
                    " (R.RegulaId in (select RegulaId from RegulaSklep WHERE SklepId = :dSklepId) OR " +
                    " R.RegulaId in (select RegulaId from RegulaParam WHERE Znaczenie = :dZnaczenieParam AND Param1 = 2) )) " +
                    " OR (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1))" +
                    " OR (R.Zmiana > :dZmiana2 and R.Typ IN " + typeIdsSqlAlt() + "))";
            // The ids variant repeats the same three branches and adds OR RegulaId IN the list
            // inside the outer parentheses, so listed ids are still subject to the type filters
            // appended next.
            if (ids != null && ids.length > 0)
            {
                String wherePerfixShk = integerListSql(ids);
                condition = "((R.Zmiana > :dZmiana AND" +
                        " (R.RegulaId in (select RegulaId from RegulaSklep where SklepId = :dSklepId) OR " +
                        " R.RegulaId in (select RegulaId from RegulaParam WHERE Znaczenie = :dZnaczenieParam AND Param1 = 2))) " +
                        " OR (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1))" +
                        " OR (R.Zmiana > :dZmiana2 and R.Typ IN " + typeIdsSqlAlt() + ") OR " +
                        "R.RegulaId in " + wherePerfixShk + ")";
            }

            // These ANDs apply to the whole parenthesised condition, so excluded types are dropped
            // from every branch, and a non-empty typIds narrows every branch too.
            condition+= " AND R.typ NOT IN " + excludedTypesSql();
            if(typIds.length() > 0)
            {
                condition+=  " AND R.typ IN " + typeIdListSql(typIds) ;
            }

            // RegulaSklepAktywny holds the Aktywny of this shop's RegulaSklep row, or NULL when
            // the rule has no row for the shop, as for rows picked only through the RegulaParam or
            // typeIdsSqlAlt branches.
            String sql = "select R.*, (select RS.Aktywny" +
                    " from RegulaSklep RS" +
                    " where R.RegulaId=RS.RegulaId" +
                    " and RS.SklepId=:dSklepId2)" +
                    " as RegulaSklepAktywny" +
                    " from Regula R";
            sql = sql + " where " + condition+ " order by RegulaId";

            // Each placeholder has its own name even where values repeat: the same timestamp is
            // bound as dZmiana, dZmiana1 and dZmiana2, and the shop id as dSklepId, dSklepId1 and
            // dSklepId2. Renaming one in the SQL means renaming its binding here.
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.createParam("dZmiana", since.toTimestamp()));
            params.add(DbUtil.createParam("dSklepId", sklepId));
            params.add(DbUtil.createParam("dZmiana1", since.toTimestamp()));
            params.add(DbUtil.createParam("dZmiana2", since.toTimestamp()));
            params.add(DbUtil.createParam("dSklepId1", sklepId));
            params.add(DbUtil.createParam("dSklepId2", sklepId));
            params.add(DbUtil.createParam("dZnaczenieParam", 90));

            return DbUtil.query(db, sql, params, new RegulaFilterMapper(db, filter), closeDb);
        }
        catch (DbException dbe)
        {
            if (closeDb) db.close();
            throw dbe;
        }
        catch (NumberFormatException nfe)
        {
            if (closeDb) db.close();
            throw nfe;
        }
    }

    /**
     * A row qualifies if it changed after since, is assigned to some other shop, is not assigned
     * to this shop and has no RegulaParam entry with Znaczenie 90 and Param1 2. Changed rows of
     * typeIdsSqlAlt types and any listed ids also qualify.
     */
    public static ResultCursor listChangedForSklepExcluding(DbConnection db, DateTimeValue since, String[] ids, String typIds, int sklepId, Filter filter, boolean closeDb) {
        try
        {
            // rules changed for other shops only, and changed rules of the listed types
            String condition = "((R.Zmiana > :dZmiana AND " +
                    " (R.RegulaId in (select RegulaId from RegulaSklep WHERE SklepId != :dSklepId) AND " +
                    " R.RegulaId not in (select RegulaId from RegulaSklep WHERE SklepId = :dSklepId3) AND " +
                    " R.RegulaId not in (select RegulaId from RegulaParam WHERE Znaczenie = :dZnaczenieParam AND Param1 = 2)  )) " +
                    " OR (R.Zmiana > :dZmiana2 and R.Typ IN " + typeIdsSqlAlt() + "))";
            if (ids != null && ids.length > 0)
            {
                String wherePerfixShk = integerListSql(ids);
                condition = "((R.Zmiana > :dZmiana AND " +
                        " (R.RegulaId in (select RegulaId from RegulaSklep WHERE SklepId != :dSklepId) AND " +
                        " R.RegulaId not in (select RegulaId from RegulaSklep WHERE SklepId = :dSklepId3) AND " +
                        " R.RegulaId not in (select RegulaId from RegulaParam WHERE Znaczenie = :dZnaczenieParam AND Param1 = 2)  )) " +
                        " OR (R.Zmiana > :dZmiana2 and R.Typ IN " + typeIdsSqlAlt() + ") OR " +
                        "R.RegulaId in " + wherePerfixShk + ")";
            }

            condition+= " AND R.typ NOT IN " + excludedTypesSql();
            if(typIds.length() > 0)
            {
                condition+=  " AND R.typ IN " + typeIdListSql(typIds) ;
            }

            // Rows from the first branch have no RegulaSklep row for this shop, so their
            // RegulaSklepAktywny is always NULL; only rows from the other branches can carry a
            // value.
            String sql = "select R.*, (select RS.Aktywny" +
                    " from RegulaSklep RS" +
                    " where R.RegulaId=RS.RegulaId" +
                    " and RS.SklepId=:dSklepId2)" +
                    " as RegulaSklepAktywny" +
                    " from Regula R";
            sql = sql + " where " + condition+ " order by RegulaId";

            // dSklepId3 binds the NOT IN test on this shop's assignments, while dSklepId binds the
            // != test on other shops; both receive the same sklepId.
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.createParam("dZmiana", since.toTimestamp()));
            params.add(DbUtil.createParam("dSklepId", sklepId));
            params.add(DbUtil.createParam("dZmiana1", since.toTimestamp()));
            params.add(DbUtil.createParam("dZmiana2", since.toTimestamp()));
            params.add(DbUtil.createParam("dSklepId1", sklepId));
            params.add(DbUtil.createParam("dSklepId2", sklepId));
            params.add(DbUtil.createParam("dSklepId3", sklepId));
            params.add(DbUtil.createParam("dZnaczenieParam", 90));

            return DbUtil.query(db, sql, params, new RegulaFilterMapper(db, filter), closeDb);
        }
        catch (DbException dbe)
        {
            if (closeDb) db.close();
            throw dbe;
        }
        catch (NumberFormatException nfe)
        {
            if (closeDb) db.close();
            throw nfe;
        }
    }


    /**
     * Save.
     * @param checkExists
     * @param db
     * @param completeTransaction
     * @throws DbException
     */
    public void save(boolean checkExists, DbConnection db, boolean completeTransaction) throws DbException
    {
        // Writes this entity as one row. With checkExists, a select on RegulaId decides between
        // update and insert; without it, an insert runs directly. completeTransaction only makes
        // the finally block close db.
        try
        {
            String sql;
            String intoSql;
            boolean insertMode = true;
            if (checkExists)
            {
                //check whether the row exists
                ArrayList ps = buildParams(false);
                // With a null RegulaId the condition RegulaId = NULL matches nothing under SQL
                // rules, so an entity without an id always takes the insert path.
                sql = "select " + primaryKeyColumns[0] + " from " + tableName + " where " + primaryKeyColumns[0] + " = :d" + primaryKeyColumns[0];
                DataRecord dr = DbUtil.querySingle(db, sql, ps, null, false);
                if (dr != null)
                {
                    insertMode = false;
                }
                if (insertMode) {
                    //execute generate insert statement and return id
                    sql = buildInsertSql(tableName, changeColumns, primaryKeyColumns);
                    // On MySQL the insert is rebuilt to include the int columns. It uses
                    // extendedColumns, which adds Utworzono, when that column exists, and
                    // changeColumns otherwise; other database types keep the base insert.
                    if (db.getDbType() == DbType.MYSQL)
                    {
                        if (hasCreatedColumn)
                        {
                            sql = buildInsertSqlWithIntColumns(tableName, extendedColumns, primaryKeyColumns, intColumns);
                        }
                        else
                        {
                            sql = buildInsertSqlWithIntColumns(tableName, changeColumns, primaryKeyColumns, intColumns);
                        }
                    }

                    // On SQL Server the output of buildIdentityInsertPrefix is prepended to
                    // whichever insert was chosen above; no other database type gets a prefix.
                    if (db.getDbType() == DbType.MS_SQL_SERVER)
                    {
                        intoSql = buildIdentityInsertPrefix(tableName, primaryKeyColumns, true);
                        sql = intoSql + sql;
                    }

                    // executeUpdate receives the database's identity query and returns an id, with
                    // -1 treated as none obtained. A RegulaId that is already set, for example
                    // from an import, is never overwritten.
                    int id = DbUtil.executeUpdate(db, sql, buildParams(false), db.getIdentitySql(), false);
                    if (id != -1)
                    {
                        if (getRegulaId() == null)
                        {
                            //set row id only for null value otherwise assume idString is setup elsewhere
                            setRegulaId(id);
                        }
                    }
                }
                else
                {
                    // The update reuses the parameter list built for the existence check. On MySQL
                    // the int-column variant is used, always with changeColumns and never
                    // extendedColumns.
                    sql = buildUpdateSql(true, tableName, primaryKeyColumns, changeColumns);
                    if (db.getDbType() == DbType.MYSQL)
                    {
                        sql = buildUpdateSqlWithIntColumns(true, tableName, primaryKeyColumns, changeColumns, intColumns);
                    }
                    DbUtil.executeUpdate(db, sql, ps, "", false);
                }
            }
            else
            {
                //skip select check and insert directly
                //execute generate insert statement and return id
                sql = buildInsertSql(tableName, changeColumns, primaryKeyColumns);
                // Same dialect selection as the checked insert path above; a change to one branch
                // belongs in the other as well.
                if (db.getDbType() == DbType.MYSQL)
                {
                    if (hasCreatedColumn)
                    {
                        sql = buildInsertSqlWithIntColumns(tableName, extendedColumns, primaryKeyColumns, intColumns);
                    }
                    else
                    {
                        sql = buildInsertSqlWithIntColumns(tableName, changeColumns, primaryKeyColumns, intColumns);
                    }
                }

                if (db.getDbType() == DbType.MS_SQL_SERVER)
                {
                    intoSql = buildIdentityInsertPrefix(tableName, primaryKeyColumns, true);
                    sql = intoSql + sql;
                }
                int id = DbUtil.executeUpdate(db, sql, buildParams(false), db.getIdentitySql(), false);

                if (id != -1)
                {
                    if (getRegulaId() == null)
                    {
                        //set row id only for null value otherwise assume idString is setup elsewhere
                        setRegulaId(id);
                    }
                }
            }
            // markSaved is skipped whenever any step above throws.
            markSaved();
        }
        finally
        {
            if (completeTransaction)
            {
                db.close();
            }
        }
    }

    /**
     * Update.  Skips the step of checking whether the object exists
     * @param db
     * @param completeTransaction
     * @throws DbException
     */
    public void update(DbConnection db, boolean completeTransaction) throws DbException
    {
        // Writes this entity with an UPDATE keyed on RegulaId and no existence check. The row
        // count from executeUpdate is not examined, so a missing row goes unnoticed; MySQL gets
        // the int-column variant, as in save.
        try
        {
            //generate update statement
            String sql;
            ArrayList ps = buildParams(false);
            sql = buildUpdateSql(true, tableName, primaryKeyColumns, changeColumns);
            if (db.getDbType() == DbType.MYSQL)
            {
                sql = buildUpdateSqlWithIntColumns(true, tableName, primaryKeyColumns, changeColumns, intColumns);
            }
            DbUtil.executeUpdate(db, sql, ps, "", false);
            markSaved();
        }
        finally
        {
            if (completeTransaction)
            {
                db.close();
            }
        }
    }

    /**
     * Copies the value map into a Regula built by the default constructor, so the copy's column
     * metadata comes from that constructor rather than from this instance.
     */
    @Override
    public Object clone() {
        Regula regula = new Regula();
        super.copyValuesTo(regula.values);
        return regula;
    }

    /**
     * Compares field by field and returns false at the first difference. Zmiana, CentrRegulaId,
     * Utworzono and Usunieto are not compared, and a null argument, or a null Typ or Aktywny,
     * throws NullPointerException.
     */
    public static boolean isEqual(Regula r1, Regula r2) {
        if (!BaseEntity.valuesEqual(r1.getRegulaId(), r2.getRegulaId())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getName(), r2.getName())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getType(), r2.getType())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getTypeCard(), r2.getTypeCard())) {
            return false;
        }
        // Dates and money values go through dedicated BaseEntity comparers instead of valuesEqual.
        if (!BaseEntity.datesEqual(r1.getDateTimeFrom(), r2.getDateTimeFrom())) {
            return false;
        }
        if (!BaseEntity.datesEqual(r1.getDateTimeTo(), r2.getDateTimeTo())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getPriority(), r2.getPriority())) {
            return false;
        }
        if (!BaseEntity.moneyEqual(r1.getNumber1(), r2.getNumber1())) {
            return false;
        }
        if (!BaseEntity.moneyEqual(r1.getNumber2(), r2.getNumber2())) {
            return false;
        }
        if (!BaseEntity.moneyEqual(r1.getNumber3(), r2.getNumber3())) {
            return false;
        }
        if (!BaseEntity.moneyEqual(r1.getNumber4(), r2.getNumber4())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getInt1(), r2.getInt1())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getInt2(), r2.getInt2())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getInt3(), r2.getInt3())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getInt4(), r2.getInt4())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getStr1(), r2.getStr1())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getStr2(), r2.getStr2())) {
            return false;
        }
        if (!BaseEntity.valuesEqual(r1.getActive(), r2.getActive())) {
            return false;
        }

        return true;
    }

}
