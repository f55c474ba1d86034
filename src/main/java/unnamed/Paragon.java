/*
 * Maps one row of the Paragon table onto the value map kept by BaseEntity, and reads and writes
 * that row through DbUtil. loadOptionalColumns checks the table's column names and sets static
 * flags. Those flags decide which optional columns fillFromRow reads and which optional setters
 * store anything, so it must run before rows are loaded or optional values are set; otherwise
 * those columns are skipped without any error. The finders select one row and build an instance
 * from it, and save either updates a row or inserts one, taking the generated identity as ParId.
 * Each database method closes the connection it was given, in its finally block, when its close
 * flag is true.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Paragon extends BaseEntity implements Cloneable {
    /**
     * Passed as the change-column list to both SQL builders in save; fillFromRow reads its Zmiana
     * column as a date-time.
     */
    String[] changeColumns = {"Zmiana"};
    /**
     * Key column list given to the update, insert and identity-insert builders in save.
     */
    private String[] idColumns = {"ParId"};
    private String tableName = "Paragon";
    /**
     * Only loadOptionalColumns sets these flags, and only to true; nothing shown clears them, so
     * one successful probe affects every instance from then on.
     */
    private static boolean zmianaPktEnabled = false;
    private static boolean nipEnabled = false;
    private static boolean podmiotPowiazanyEnabled = false;
    private static boolean grupyGtuEnabled = false;

    // enables the optional columns that exist in the Paragon table
    public static void loadOptionalColumns(DbConnection dbCon, boolean closeDbCon) {
        try{
            // The checks below use lower-case names, so a column is enabled only if getColumnNames
            // reports it in lower case.
            HashSet columns = DbUtil.getColumnNames(dbCon, "Paragon", false);
            if(columns.contains("zmianapkt")){
                zmianaPktEnabled = true;
            }
            if(columns.contains("nip"))
                nipEnabled = true;
            if(columns.contains("grupygtu"))
                grupyGtuEnabled = true;
            if(columns.contains("podmiotpowiazany"))
                podmiotPowiazanyEnabled = true;
        } catch (DbException exception) {
            // A failed probe is only printed, and the flags keep their previous values, so on a
            // first call every optional column stays disabled.
            exception.printStackTrace();
        }finally {
            if(closeDbCon){
                // Runs after success or failure, so a caller passing true must not reuse dbCon.
                dbCon.close();
            }
        }
    }

    public static boolean isZmianaPktEnabled() {
        return zmianaPktEnabled;
    }

    public static Paragon findById(DbConnection dbConnection,
                                   int parId, boolean closeConnection){
        Paragon paragon = null;
        // A DbException is swallowed, so a query failure and a missing row both end in null.
        try {
            String sql = "select * from Paragon where ParId = :dParId";
            ArrayList dataBindings = DbUtil.newBindings();
            dataBindings.add(DbUtil.bind("dParId", parId));
            DataRecord dr = DbUtil.selectOne(dbConnection,sql,dataBindings,null,false);
            if(dr!=null) {
                paragon = new Paragon("",dr);
            }
        } catch (DbException e) {
        } finally {
            if (closeConnection) {
                dbConnection.close();
            }
        }
        return paragon;
    }


    public static Paragon findByDateRangeAndCechy(DbConnection dbConnection,
                                                                String cechyPar, DateTimeValue data,
                                                                boolean closeConnection){
        Paragon paragon = null;
        try {
            // The window starts at data itself, not at midnight: data at 10:00 on day D matches
            // rows from D 10:00 up to, but not including, D+1 10:00.
            String sql = "select * from Paragon where DataCzas >= :dData1 and DataCzas < :dData2 and CechyPar like :dCechyPar";
            ArrayList dataBindings = DbUtil.newBindings();
            dataBindings.add(DbUtil.bind("dData1", data));
            // The copy keeps addDays from moving the caller's date, which is already bound as the
            // lower bound.
            DateTimeValue data2 = data.copy();
            data2.addDays(1);
            dataBindings.add(DbUtil.bind("dData2", data2));
            // Wrapping with % makes this a substring match, so a stored CechyPar of "XAY" matches
            // cechyPar "A"; any % or _ inside cechyPar also acts as a wildcard.
            dataBindings.add(DbUtil.bind("dCechyPar", "%"+cechyPar+"%"));
            DataRecord dr = DbUtil.selectOne(dbConnection,sql,dataBindings,null,false);
            if(dr!=null) {
                paragon = new Paragon("",dr);
            }
        } catch (DbException e) {
        } finally {
            if (closeConnection) {
                dbConnection.close();
            }
        }
        return paragon;
    }

    public static Paragon load(DbConnection dbConnection, int parId, boolean closeConnection) { return findById(dbConnection, parId, closeConnection); }

    /** Numer paragonu (ParId). */
    public String getNumber() { return String.valueOf(getParId()); }

    /**
     * The id argument is ignored; the result is the same as the no-argument constructor.
     */
    public Paragon(String id) {
        // setData runs fillFromRow on an empty ResultMap, which resets the value map before
        // Aktywny gets its default of 1.
        setData(new ResultMap());
        setAktywny(1);
    }

    public Paragon(){
        setData(new ResultMap());
        setAktywny(1);
    }

    /**
     * idx is not used; every value comes from the row.
     */
    public Paragon(String idx, DataRecord dataRecord) {
        fillFromRow(dataRecord);
    }

    private void setData(ResultMap dataRecord) {
        fillFromRow(dataRecord);
    }

    public void setParId(Integer parId){
        setValue("Parid", parId);
    }
    public Integer getParId(){
        return getInteger("Parid");
    }

    
    public void setKasaId(int kasaId) {
        setValue("KasaId", kasaId);
    }
        
    public int getKasaId() {
        return getInteger("KasaId");
    }

    
    public void setTypPar(int value) {
        setValue("TypPar", value);
    }
    public int getTypPar() {
        return getInteger("TypPar");
    }

    
    public void setAktywny(int value) {
        setValue("Aktywny", value);
    }
    
    public void setIloscPoz(int value) {
        setValue("IloscPoz", value);
    }
    
    public void setKasjer(String value) {
        setValue("Kasjer", value);
    }
    public String getKasjer() {
        return getString("Kasjer");
    }

    
    public void setKodKarty(String value) {
        setValue("KodKarty", value);
    }

    public void setCechyPar(String value) {
        setValue("CechyPar", value);
    }
    public String getCechyPar() {
        return getString("CechyPar");
    }
    
    
    public void setDataCzas(DateTimeValue value) {
        setValue("DataCzas", value);
    }
    public DateTimeValue getDataCzas() {
        return getDateTime("DataCzas");
    }

    
    /**
     * Brutto can be set three ways: the Money overload goes through setValue, while setBruttoRaw
     * and the BigDecimal overload go through setMoney, the latter after wrapping the value with
     * Money.of.
     */
    public void setBrutto(Money value) {
        setValue("Brutto", value);
    }
    public void setBruttoRaw(Money value) {
        setMoney("Brutto", value);
    }
    public void setBrutto(BigDecimal value) {
        setMoney("Brutto", Money.of(value));
    }

    
    public void setOpakZwr(Money value) {
        setValue("OpakZwr", value);
    }
        
    public void setOpakZwr(BigDecimal value) {
        setMoney("OpakZwr", Money.of(value));
    }

    
    public void setOpakWyd(Money value) {
        setValue("OpakWyd", value);
    }
        
    public void setOpakWyd(BigDecimal value) {
        setMoney("OpakWyd", Money.of(value));
    }
    
    public void setRabat(Money value) {
        setValue("Rabat", value);
    }
        
    public void setRabat(BigDecimal value) {
        setMoney("Rabat", Money.of(value));
    }

    
    public void setGotowka(Money value) {
        setValue("Gotowka", value);
    }
    public void setGotowkaRaw(Money value) {
        setMoney("Gotowka", value);
    }

    
    public void setBony(Money value) {
        setValue("Bony", value);
    }
    public void setBonyRaw(Money value) {
        setMoney("Bony", value);
    }

    
    public void setCzek(Money value) {
        setValue("Czek", value);
    }
    public void setCzekRaw(Money value) {
        setMoney("Czek", value);
    }

    
    public void setKarta(Money value) {
        setValue("Karta", value);
    }
    public void setKartaRaw(Money value) {
        setMoney("Karta", value);
    }

    
    public void setInneFPlat(Money value) {
        setValue("InneFPlat", value);
    }
    public void setInneFPlatRaw(Money value) {
        setMoney("InneFPlat", value);
    }

    
    public void setWaluty(Money value) {
        setValue("Waluty", value);
    }
    public void setWalutyRaw(Money value) {
        setMoney("Waluty", value);
    }

    
    public void setPrzelew(Money value) {
        setValue("Przelew", value);
    }
    public void setPrzelewRaw(Money value) {
        setMoney("Przelew", value);
    }
    
    /**
     * DodFPlat has only the setValue form.
     */
    public void setDodFPlat(Money value) {
        setValue("DodFPlat", value);
    }

    /**
     * When the Nip column was not found by loadOptionalColumns, the value is dropped without
     * notice; the same holds for the two setters below.
     */
    public void setNip(String value) {
        if (nipEnabled){
            setValue("Nip", value);
        }
    }

    public void setGrupyGtu(String value) {
        if(grupyGtuEnabled)
            setValue("GrupyGTU", value);
    }

    public void setPodmiotPowiazany(Integer value) {
        if(podmiotPowiazanyEnabled)
            setValue("PodmiotPowiazany", value);
    }

    /**
     * Replaces the value map outright, so values set earlier on this instance are lost. The
     * optional columns are read only when their flags are set, which makes the loaded fields
     * depend on whether loadOptionalColumns has run.
     */
    private void fillFromRow(DataRecord dataRecord){
        values = new HashMap();
        readInt("ParId", dataRecord);
        readInt("KasaId", dataRecord);
        readDateTime("DataCzas", dataRecord);
        readInt("TypPar", dataRecord, false);
        readDateTime("Zmiana", dataRecord);
        readString("Kasjer", dataRecord, false);
        readString("CechyPar", dataRecord, false);
        readString("KodKarty", dataRecord, false);
        readInt("Aktywny", dataRecord, false);
        readInt("Iloscpoz", dataRecord, false);
        readMoney("Brutto", dataRecord, false);
        readMoney("opakzwr", dataRecord, false);
        readMoney("opakwyd", dataRecord, false);
        readMoney("rabat", dataRecord, false);
        readMoney("gotowka", dataRecord, false);
        readMoney("bony", dataRecord, false);
        readMoney("czek", dataRecord, false);
        readMoney("karta", dataRecord, false);
        readMoney("innefplat", dataRecord, false);
        readMoney("waluty", dataRecord, false);
        readMoney("przelew", dataRecord, false);
        readMoney("dodfplat", dataRecord, false);
        if(zmianaPktEnabled){
            readDateTime("ZmianaPkt", dataRecord);
        }
        if(nipEnabled){
            readString("Nip", dataRecord);
        }
        if(grupyGtuEnabled){
            readString("GrupyGTU", dataRecord, true);
        }
        if(podmiotPowiazanyEnabled){
            readInt("PodmiotPowiazany", dataRecord, true);
        }
        // Called only after every column, optional ones included, has been read into values.
        super.afterLoad();

    }

    /**
     * With edit true, the method first checks for an existing ParId and then updates or inserts;
     * with edit false, it always inserts. Exceptions reach the caller, unlike in the finders, but
     * the connection is still closed when requested.
     */
    public void save(boolean edit, DbConnection dbCon, boolean bCloseConnection) throws DbException {
        try{
            if (edit){
                // The same key bindings serve the existence check and the update that follows it.
                ArrayList bindings = getBindings(true);
                String sql = "select ParId from " + tableName + " where ParId = :dParId";
                DataRecord dr = DbUtil.selectOne(dbCon, sql, bindings, null, false);
                boolean exists = (dr != null);
                if (exists) {
                    DbUtil.execute(dbCon, buildUpdateSql(true, tableName, idColumns, changeColumns), bindings, "", false);
                } else {
                    String prefix = "";
                    if(dbCon.getDbType() == DbType.MS_SQL_SERVER){
                        // On SQL Server the prefix allows an explicit ParId to be inserted into
                        // the identity column.
                        prefix = buildIdentityInsertPrefix(tableName, idColumns, true);
                    }
                    int identity = DbUtil.execute(dbCon, prefix + buildInsertSql(tableName, changeColumns, idColumns), getBindings(false), dbCon.getIdentityQuery(), false);
                    // -1 means no identity came back. A ParId that is already set is kept, so only
                    // a null ParId takes the generated value.
                    if (identity != -1) {
                        if (getParId() == null) {
                            setParId(identity);
                        }
                    }
                }
            }
            else{
                String prefix = "";
                if(dbCon.getDbType() == DbType.MS_SQL_SERVER){
                    prefix = buildIdentityInsertPrefix(tableName, idColumns, true);
                }
                int identity = DbUtil.execute(dbCon, prefix + buildInsertSql(tableName, changeColumns, idColumns), getBindings(false), dbCon.getIdentityQuery(), false);
                if (identity != -1) {
                    if (getParId() == null) {
                        setParId(identity);
                    }
                }
            }
            // Reached only when the select, update or insert did not throw.
            afterSave();
        }
        finally {
            if (bCloseConnection) {
                dbCon.close();
            }
        }
    }

    public static void markZmianaPkt(DbConnection dbConnection, int parId, boolean bCloseConnection)
    {
        try{
            // getdate() stamps ZmianaPkt with the database server's current time. This method does
            // not check zmianaPktEnabled, and failures are only printed.
            String sql = " UPDATE Paragon SET ZmianaPkt=getdate() WHERE ParId =:dParId ";
            ArrayList bindings = DbUtil.newBindings();
            bindings.add(DbUtil.bind("dParId", parId));
            DbUtil.execute(dbConnection, sql, bindings,"", false);

        } catch (DbException dbe) {
            dbe.printStackTrace();
        } finally{
            if(bCloseConnection) {
                dbConnection.close();
            }
        }

    }

}
