/*
 * Models a row of table EdiPliki, keyed by PlikId, with setters for Nazwa, Format, Status, Tekst,
 * TekstBin and Obsluzony. A static flag, filled by initTable or isEnabled and shared by all
 * instances, records whether the table exists in the connected database. Instances fill their
 * value map through load and write it with save. save updates an existing row or inserts a new
 * one, and after an insert it reads back the generated PlikId if the record had none.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model rekordu tabeli EdiPliki.
 */
public class EdiFile extends BaseEntity implements Cloneable {

  /**
   * This flag is shared by every instance and stays false until an existence check succeeds. A
   * check that throws leaves the previous value in place.
   */
  private static boolean m_tableExists = false;

  /**
   * Zwraca True jeśli tabela istnieje.
   */
  public static boolean isTableExists() { return m_tableExists; }

  /**
   * Inicjalizacja.
   */
  public static void initTable(DbConnection dc, boolean close) {
    // Any Throwable from the existence check is printed and swallowed, so callers only ever see
    // the flag.
    try {
      m_tableExists = DbUtil.tableExists("EdiPliki", dc, close);
    } catch (Throwable tr) {
      tr.printStackTrace();
    } finally {
      if (close) dc.close();
    }
  }

  /**
   * Czy jest obsługa plików EDI (tabela EdiPliki).
   */
  public static boolean isEnabled(DbConnection dc, boolean close) {
    // The table is checked again on every call instead of reusing the cached flag.
    initTable(dc, close);
    return m_tableExists;
  }

  private String[] keyColumns = new String[]{ "PlikId" };
  private String[] createdColumns = new String[] { "Utworzony" };

  private String mainTableName = "EdiPliki";

  /**
   * Konstruktor.
   */
  public EdiFile() {
    super();

    load(new ResultMap());
  }

  /**
   * Obsługa pola {@code PlikId}.
   */
  public void setPlikId(Integer i) {
    setInt("PlikId", i);
  }

  public Integer getPlikId() {
    return getInt("PlikId");
  }

  /**
   * Obsługa pola {@code Nazwa}.
   */
  public void setNazwa(String s) {
    setString("Nazwa", s);
  }

  /**
   * Obsługa pola {@code Format}.
   */
  public void setFormat(int i) {
    setInt("Format", i);
  }

  /**
   * Obsługa pola {@code Status}.
   */
  public void setStatus(Integer i) {
    setInt("Status", i);
  }

  /**
   * Obsługa pola {@code Tekst}.
   */
  public void setTekst(String s) {
    setString("Tekst", s);
  }

  /**
   * Obsługa pola {@code TekstBin}.
   */
  public void setTekstBin(byte[] b) {
    setBytes("TekstBin", b);
  }

  /**
   * Obsługa pola {@code Obsluzony}.
   */
  public void setObsluzony(DateTimeValue dtv) {
    setDateTime("Obsluzony", dtv);
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    values = new HashMap<String, Object>();

    loadInt("PlikId", dr);
    loadString("Nazwa", dr);
    loadInt("Format", dr);
    loadInt("Status", dr);
    loadStringNullable("Tekst", dr, true);
    loadBytesNullable("TekstBin", dr, true);
    loadDateTimeNullable("Utworzony", dr, false);
    loadDateTimeNullable("Obsluzony", dr, true);

    super.afterLoad();
  }

  /**
   * Dokonuje utrwalenia rekordu w bazie.
   */
  public void save(boolean update, DbConnection dc, boolean close)
      throws DbException {
    try {
      if (update) {
        // The same parameter list is used for the existence lookup and, when a row is found, for
        // the update statement.
        ArrayList keyParams = buildParams(false);

        String sql = "select PlikId from " + mainTableName
            + " where PlikId = :dPlikId";

        boolean collision = false;
        if (DbUtil.querySingle(dc, sql, keyParams, null, false) != null)
          collision = true;

        if (collision) {
          // update
          sql = buildUpdateSql(true, mainTableName, keyColumns, new String[] {});
          if (dc.getDbType() == DbType.MYSQL)
            sql = buildUpdateSql(true, mainTableName, keyColumns, new String[] {});
          DbUtil.execute(dc, sql, keyParams, "", false);
        }
        else {
          // insert
          sql = buildInsertSql(mainTableName, createdColumns, keyColumns);
          if (dc.getDbType() == DbType.MYSQL) {
            String[] columns = createdColumns;
            sql = buildInsertSql(mainTableName, columns, keyColumns);
          }

          String createIdSql = "";
          // On SQL Server a statement from buildIdentityInsertSql is put in front of the insert.
          // On other database types the insert runs alone.
          if (dc.getDbType() == DbType.MS_SQL_SERVER) {
            createIdSql = buildIdentityInsertSql(mainTableName, keyColumns, true);
          }

          sql = createIdSql + sql;

          ArrayList params = buildParams(false);
          // execute runs the insert together with the connection's identity query and returns an
          // int. The code treats -1 as meaning no id was returned.
          int id = DbUtil.execute(dc, sql, params, dc.getIdentityQuery(), false);

          // The id is applied only when PlikId is still null, so a key the caller set explicitly
          // is kept. For example, with PlikId null and 42 returned, PlikId becomes 42.
          if (id != -1) {
            if (getPlikId() == null)
              setPlikId(id);
          }
        }
      } else {
        // When update is false there is no lookup: the record is always inserted, with the same
        // SQL Server prefix and id read-back as the insert branch above.
        String sql = buildInsertSql(mainTableName, createdColumns, keyColumns);
        if (dc.getDbType() == DbType.MYSQL) {
          String[] columns = createdColumns;
          sql = buildInsertSql(mainTableName, columns, keyColumns);
        }

        String createIdSql = "";
        if (dc.getDbType() == DbType.MS_SQL_SERVER) {
          createIdSql = buildIdentityInsertSql(mainTableName, keyColumns, true);
        }

        sql = createIdSql + sql;
        ArrayList params = buildParams(false);
        int id = DbUtil.execute(dc, sql, params, dc.getIdentityQuery(), false);

        if (id != -1) {
          if (getPlikId() == null)
            setPlikId(id);
        }
      }
      super.afterSave();
    } finally {
      if (close) dc.close();
    }
  }

  /**
   * Klonuje rekord.
   */
  @Override
  public Object clone() {
    EdiFile dolly = new EdiFile();
    // The new instance's constructor already filled its map, and this step overwrites that map
    // with this record's values.
    super.copyValuesTo(dolly.values);
    return dolly;
  }

}
