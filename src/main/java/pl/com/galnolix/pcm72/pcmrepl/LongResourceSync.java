/*
 * Synchronises long resources, which are DlugiZasob rows with binary DlugiZasobBin and text
 * DlugiZasobTxt portions, between the central database and a shop. loadResourceBatch pages through
 * resources changed for a shop, and the loadBin/TextChunk methods read portions one at a time.
 * saveResourceFromShop links a shop's resource to a central ZasobId through SklepDlugiZasob, and
 * the collect, write and delete methods replace a resource's portions. writeTextChunk removes each
 * Porcja it stores from the set filled by collectTextPortions, so a following deleteTextPortions
 * with that set deletes only portions that were not rewritten. Methods on portion tables first
 * check isTableReady and, when it is false, return null or -1 or do nothing.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.BaseEntity;
import unnamed.DataRecord;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbType;
import unnamed.DbUtil;
import unnamed.DbValues;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.LongResource;
import unnamed.LongResourceChunk;
import unnamed.LongResourceText;
import unnamed.QueryOptions;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.SklepLongResource;
import unnamed.TableType;

public class LongResourceSync {

  /**
   * Only the zdzTowZdjecie and zdzTowParamDod uses pass loadResourceBatch's filter; every other
   * TableType is skipped.
   */
  private static boolean isItemOperation(TableType type) {
    switch (type) {
      case zdzTowZdjecie:
      case zdzTowParamDod: {
        return true;
      }
      default: {
        return false;
      }
    }
  }

  /**
   * Returns a map with DlugiZasob holding the accepted rows, OstZasobId holding the id of the last
   * row read whether accepted or not, and CzyOstatnia. Passing OstZasobId back as ctx.lastId
   * continues after that row, because the query orders by ZasobId and starts above lastId.
   * Example: 500 rows read and 120 accepted gives CzyOstatnia false and OstZasobId equal to the
   * 500th row's id.
   */
  static DataRecord loadResourceBatch(ReplicationContext ctx) throws DbException {
    int MAX_LOAD = 500;

    ResultCursor cursor = null;
    try {
      int lastLoadedId = 0;
      ResultMap map = new ResultMap();

      // Without the table, the batch reports itself as last with an empty list, and finally still
      // closes the connection if ctx asks for it.
      if (!LongResource.isTableReady()) {
        map.put("CzyOstatnia", Boolean.valueOf(true));
        map.put("OstZasobId", Integer.valueOf(0));
        map.put("DlugiZasob", new JsonArray(JsonType.STRUCT));
        return map;
      }

      // Selects resources above lastId that changed since lastUpdate, or whose version stored for
      // this shop (SklepWersja) differs from the central Wersja. The left join adds the shop's
      // link, which is null when the resource has no link for this shop.
      String sql = "select DZ.*, SDZ.SklepZasobId, SDZ.SklepWersja, (select count(*) from DlugiZasobBin DZB where DZB.ZasobId=DZ.ZasobId) as IloscDanychBin, (select count(*) from DlugiZasobTxt DZT where DZT.ZasobId=DZ.ZasobId) as IloscDanychTxt from DlugiZasob DZ left outer join SklepDlugiZasob SDZ on (DZ.ZasobId = SDZ.ZasobId and SDZ.SklepId = :dSklepId1) where DZ.ZasobId > :dLastId and ((DZ.Zmiana >= :dLastUpdate) or exists (select top 1 ZasobId from SklepDlugiZasob where ZasobId = DZ.ZasobId and SklepId = :dSklepId2 and   SklepWersja <> DZ.Wersja))";
      // For MySQL and PostgreSQL the existence check uses limit 1 instead of select top 1.
      if (ctx.connection.getDbType() == DbType.MYSQL || ctx.connection.getDbType() == DbType.POSTGRESQL) {
        sql = "select DZ.*, SDZ.SklepZasobId, SDZ.SklepWersja, (select count(*) from DlugiZasobBin DZB where DZB.ZasobId=DZ.ZasobId) as IloscDanychBin, (select count(*) from DlugiZasobTxt DZT where DZT.ZasobId=DZ.ZasobId) as IloscDanychTxt from DlugiZasob DZ left outer join SklepDlugiZasob SDZ on (DZ.ZasobId = SDZ.ZasobId and SDZ.SklepId = :dSklepId1) where DZ.ZasobId > :dLastId and ((DZ.Zmiana >= :dLastUpdate) or exists (select ZasobId from SklepDlugiZasob where ZasobId = DZ.ZasobId and SklepId = :dSklepId2 and   SklepWersja <> DZ.Wersja limit 1))";
      }
      sql = sql + " order by DZ.ZasobId";
      sql = DbUtil.limitQuery(ctx.connection, MAX_LOAD, false, sql);

      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("dLastUpdate", ctx.lastUpdate));
      params.add(DbUtil.param("dLastId", ctx.lastId));
      params.add(DbUtil.param("dSklepId1", ctx.sklepId));
      params.add(DbUtil.param("dSklepId2", ctx.sklepId));
      cursor = DbUtil.query(ctx.connection, sql, params,
          (QueryOptions) null, false);
      JsonArray list = new JsonArray(JsonType.STRUCT);
      int readCount = 0;

      while (cursor.next()) {
        DataRecord curr = cursor.current();
        readCount++;
        // Updated for every row read, before filtering, so skipped rows still advance the resume
        // point.
        lastLoadedId = DbValues.asInt(curr.getValue("ZasobId"));
        LongResource entity = new LongResource(curr);

        // An inactive resource is sent only while the shop has no link to it; once linked, it is
        // skipped.
        boolean acceptRecord = (entity.getAktywny().intValue() != 0) ||
            (curr.getValue("SklepZasobId") == null);
        if (acceptRecord && isItemOperation(TableType.fromCode(entity.getZastosowanie()))) {
          list.add(curr);
          // With the page capped at MAX_LOAD rows, this is reached only when every row read was
          // accepted.
          if (list.size() >= MAX_LOAD) {
            break;
          }
        }
      }
      cursor.close();
      cursor = null;

      boolean isLast = false;
      // Fewer rows than the cap means the matches ran out. A full page, even one that was mostly
      // filtered out, needs another call.
      if (readCount < MAX_LOAD) {
        isLast = true;
      }
      map.put("CzyOstatnia", Boolean.valueOf(isLast));
      map.put("DlugiZasob", list);
      map.put("OstZasobId", Integer.valueOf(lastLoadedId));
      return map;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      // Runs on success, early return and failure alike, so a ctx with closeConnectionWhenDone
      // true cannot reuse its connection afterwards.
      if (ctx.closeConnectionWhenDone) {
        ctx.connection.close();
      }
    }
  }

  /**
   * Returns what LongResourceChunk.findNextChunk gives for this resource and Porcja, or null when
   * the table is not ready. With closeWhenDone set, the connection is closed on every path,
   * including errors.
   */
  static LongResourceChunk loadBinChunk(DbConnection con, int ZasobId, int Porcja, boolean closeWhenDone) throws DbException {
    try {
      if (!LongResourceChunk.isTableReady()) {
        return null;
      }
      LongResourceChunk chunk = LongResourceChunk.findNextChunk(con, ZasobId, Porcja, false);
      return chunk;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (closeWhenDone) {
        con.close();
      }
    }
  }

  static LongResourceText loadTextChunks(DbConnection con, int ZasobId, int Porcja, boolean closeWhenDone) throws DbException {
    try {
      if (!LongResourceText.isTableReady()) {
        return null;
      }
      // On MySQL one call returns the first found portion with the text of following portions
      // appended. Appending stops when the joined length reaches 5978156 characters or no portion
      // follows, and the result keeps the Porcja of its first portion. Example: a first portion of
      // 100 characters with no successor is returned unchanged.
      if (con.getDbType() == DbType.MYSQL) {
        LongResourceText result = LongResourceText.findNextChunk(con, ZasobId, Porcja, false);
        if (result == null) {
          return result;
        }
        int lastPorcja = result.getPorcja();
        int dataSize = result.getDane().length();
        // MySQL: append the following portions until the joined text reaches the size limit
        while (dataSize < 5978156) {
          // Each lookup starts from the last appended portion, so the chain moves forward instead
          // of refetching the same one.
          LongResourceText nextChunk = LongResourceText.findNextChunk(con, ZasobId, lastPorcja, false);
          if (nextChunk == null) {
            break;
          }
          result.setDane(result.getDane() + nextChunk.getDane());
          dataSize += nextChunk.getDane().length();
          lastPorcja = nextChunk.getPorcja();
        }
        return result;
      }
      LongResourceText result = LongResourceText.findNextChunk(con, ZasobId, Porcja, false);
      return result;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (closeWhenDone) {
        con.close();
      }
    }
  }

  /**
   * Takes a shop's resource record, whose ZasobId is the shop-side id, finds or creates the
   * matching central DlugiZasob row and saves the SklepDlugiZasob link in one transaction. Returns
   * SklepZasobId, CentrZasobId and DoslijDane, which is true only when a new central row was
   * created. Returns null when nothing was linked, as for an inactive resource with no match.
   */
  static DataRecord saveResourceFromShop(DbConnection con, int SklepId, DataRecord record) throws Exception {
    SklepLongResource tblShopResources = null;
    ResultMap retVal = null;
    try {
      Integer CentrZasobId;

      boolean AddInfoReq = false;
      LongResource res = new LongResource(record);
      tblShopResources = new SklepLongResource();

      Integer SklepZasobId = res.getZasobId();
      CentrZasobId = null;
      tblShopResources.setSklepId(SklepId);
      tblShopResources.setSklepZasobId(SklepZasobId);
      tblShopResources.setWersja(res.getWersja());

      // Lists every central resource already linked to this shop's ZasobId; there may be several.
      String sql = "select ZasobId, Aktywny, Zastosowanie, GUID from DlugiZasob where exists (select top 1 ZasobId from SklepDlugiZasob where ZasobId = DlugiZasob.ZasobId and SklepId = :dSklepId and SklepZasobId = :dSklepZasobId)";
      if (con.getDbType() == DbType.MYSQL || con.getDbType() == DbType.POSTGRESQL) {
        sql = "select ZasobId, Aktywny, Zastosowanie, GUID from DlugiZasob where exists (select ZasobId from SklepDlugiZasob where ZasobId = DlugiZasob.ZasobId and SklepId = :dSklepId and SklepZasobId = :dSklepZasobId limit 1)";
      }
      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("dSklepId", SklepId));
      params.add(DbUtil.param("dSklepZasobId", res.getZasobId()));
      ResultCursor cursor = DbUtil.query(con, sql, params,
          (QueryOptions) null, false);

      int foundCentrZasobId = -1;
      int foundCentrScore = 0;

      ArrayList<Integer> ZasobIdsList = new ArrayList();
      while (cursor.next()) {
        DataRecord curr = cursor.current();
        int centrZasobId = DbValues.asInt(curr.getValue("ZasobId"));
        ZasobIdsList.add(Integer.valueOf(centrZasobId));

        int centrAktywny = DbValues.asInt(curr.getValue("aktywny"));
        String centrZastosowanie = curr.getString("Zastosowanie");
        String centrGuid = curr.getString("Guid");
        // A candidate with another Zastosowanie cannot be chosen, but its id stays in ZasobIdsList
        // and it loses its link below.
        if (!centrZastosowanie.equalsIgnoreCase(res.getZastosowanie())) {
          continue;
        }
        // Weights are 1 for the same Aktywny, 2 for the same GUID and 4 when ZasobId equals the
        // shop's CentrZasobId, so an id match outweighs the other two together. Example: a
        // candidate matching GUID and Aktywny scores 3, another matching only the id scores 4 and
        // wins.
        int fitScore = 0;
        if (centrAktywny == res.getAktywny().intValue()) {
          fitScore++;
        }
        if (BaseEntity.sameValue(centrGuid, res.getGuid())) {
          fitScore += 2;
        }
        if (BaseEntity.sameValue(Integer.valueOf(centrZasobId), res.getCentrZasobId())) {
          fitScore += 4;
        }
        // The first acceptable candidate is taken even with score 0. A later one replaces it only
        // with a strictly higher score, so ties keep the earlier row.
        if ((foundCentrZasobId < 0) || (foundCentrScore < fitScore)) {
          foundCentrZasobId = centrZasobId;
          foundCentrScore = fitScore;
        }
      }
      cursor.close();

      con.beginTransaction();

      for (int i = 0; i < ZasobIdsList.size(); i++)
      {
        int centrZasobId = ((Integer)ZasobIdsList.get(i)).intValue();
        // Drops this shop's links to every other candidate, leaving at most the chosen central
        // resource linked.
        if (centrZasobId != foundCentrZasobId)
        {
          String sql1 = "delete from SklepDlugiZasob where ZasobId = :dZasobId and SklepId = :dSklepId";

          ArrayList params1 = DbUtil.newParams();
          params1.add(DbUtil.param("dSklepId", SklepId));
          params1.add(DbUtil.param("dZasobId", centrZasobId));
          DbUtil.execute(con, sql1, params1, "", false);
        }
      }

      // When no existing link fits, an active resource with a non-empty GUID is matched to an
      // active central row that this shop has no link to yet and that has the same Zastosowanie
      // and GUID.
      if ((foundCentrZasobId < 0) && (res.getAktywny().intValue() != 0) &&
          (res.getGuid() != null) && (!res.getGuid().isEmpty()))
      {
        String sql2 = "select ZasobId from DlugiZasob where Zastosowanie = :dZastosowanie and not exists (select top 1 ZasobId from SklepDlugiZasob where ZasobId = DlugiZasob.ZasobId and SklepId = :dSklepId)";
        if (con.getDbType() == DbType.MYSQL || con.getDbType() == DbType.POSTGRESQL) {
          sql2 = "select ZasobId from DlugiZasob where Zastosowanie = :dZastosowanie and not exists (select ZasobId from SklepDlugiZasob where ZasobId = DlugiZasob.ZasobId and SklepId = :dSklepId limit 1)";
        }
        sql2 = sql2 + " and   GUID = :dGuid and   Aktywny <> 0";

        ArrayList params2 = DbUtil.newParams();
        params2.add(DbUtil.param("dZastosowanie", res.getZastosowanie()));
        params2.add(DbUtil.param("dSklepId", SklepId));
        params2.add(DbUtil.param("dGuId", res.getGuid()));
        DataRecord centrRecord2 = DbUtil.queryOne(con, sql2, params2,
            (QueryOptions) null,
            false);
        if (centrRecord2 != null) {
          foundCentrZasobId = DbValues.asInt(centrRecord2.getValue("ZasobId"));
        }
      }
      // The last lookup uses the CentrZasobId the shop sent, again only among central rows of the
      // same Zastosowanie that this shop has no link to.
      if ((foundCentrZasobId < 0) && (res.getCentrZasobId() != null))
      {
        String sql3 = "select ZasobId from DlugiZasob where Zastosowanie = :dZastosowanie and not exists (select top 1 ZasobId from SklepDlugiZasob where ZasobId = DlugiZasob.ZasobId and SklepId = :dSklepId)";
        if (con.getDbType() == DbType.MYSQL || con.getDbType() == DbType.POSTGRESQL) {
          sql3 = "select ZasobId from DlugiZasob where Zastosowanie = :dZastosowanie and not exists (select ZasobId from SklepDlugiZasob where ZasobId = DlugiZasob.ZasobId and SklepId = :dSklepId limit 1)";
        }
        sql3 = sql3 + " and ZasobId = :dZasobId";

        ArrayList params3 = DbUtil.newParams();
        params3.add(DbUtil.param("dZastosowanie", res.getZastosowanie()));
        params3.add(DbUtil.param("dSklepId", SklepId));
        params3.add(DbUtil.param("dZasobId", res.getCentrZasobId()));
        DataRecord centrRecord3 = DbUtil.queryOne(con, sql3, params3,
            (QueryOptions) null,
            false);
        if (centrRecord3 != null) {
          foundCentrZasobId = DbValues.asInt(centrRecord3.getValue("ZasobId"));
        }
      }
      // When a match was found, either from a link or by lookup, only the link row is saved and
      // DoslijDane stays false.
      if (foundCentrZasobId > 0)
      {
        tblShopResources.setZasobId(foundCentrZasobId);
        tblShopResources.save(true, con, false);

        CentrZasobId = tblShopResources.getZasobId();
      } else {
        // When nothing matched, an active resource is inserted as a new central row. Both ids are
        // cleared before save, and the ZasobId read back after save becomes the link target. An
        // inactive resource is neither created nor linked.
        if (res.getAktywny().intValue() != 0)
        {
          res.setZasobId((Integer)null);
          res.setCentrZasobId((Integer)null);
          res.save(true, con, false);

          tblShopResources.setZasobId(res.getZasobId().intValue());
          tblShopResources.save(true, con, false);
          CentrZasobId = res.getZasobId();
          AddInfoReq = true;
        }
      }
      con.commit();
      if (CentrZasobId != null) {
        retVal = new ResultMap();
        retVal.put("SklepZasobId", SklepZasobId);
        retVal.put("CentrZasobId", CentrZasobId);
        retVal.put("DoslijDane", Boolean.valueOf(AddInfoReq));
      }
      return retVal;
    }
    catch (Throwable e)
    {
      // Any failure rolls back the transaction. The rethrown message names the shop id, the shop
      // resource id and, if set, the central id.
      con.rollback();

      String errMsg = "[TKK1Db.zapiszDlugiZasobZeSklepu] ";
      if (tblShopResources != null) {
        errMsg = errMsg + " SklepId=" + tblShopResources.getSklepId();

        errMsg = errMsg + " SklepZasobId=" + tblShopResources.getSklepZasobId();
        if (tblShopResources.getZasobId() != null) {
          errMsg = errMsg + " ZasobId=" + tblShopResources.getZasobId();
        }
      }
     errMsg = errMsg + "\r\n" + e.getMessage();
      throw new Exception(errMsg, e);
    }
  }

  /**
   * Clears the caller's set, then fills it with the Porcja numbers stored for the resource. The
   * set stays empty when the table is not ready.
   */
  static void collectBinPortions(DbConnection con, int ZasobId, HashSet PCMPozList) throws Exception {
    try {
      PCMPozList.clear();
      if (!LongResourceChunk.isTableReady()) {
        return;
      }
      String sql = "select Porcja from DlugiZasobBin where ZasobId = " + ZasobId;
      ArrayList params = DbUtil.newParams();
      ResultCursor cursor = DbUtil.query(con, sql, params,
          (QueryOptions) null, false);
      while (cursor.next()) {
        PCMPozList.add(Integer.valueOf(cursor.current().getInt("Porcja")));
      }
      cursor.close();
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
  }

  static void collectTextPortions(DbConnection con, int ZasobId, HashSet PCMPozList) throws Exception {
    try {
      PCMPozList.clear();
      if (!LongResourceText.isTableReady()) {
        return;
      }
      String sql = "select Porcja from DlugiZasobTxt where ZasobId = " + ZasobId;
      ArrayList params = DbUtil.newParams();
      ResultCursor cursor = DbUtil.query(con, sql, params,
          (QueryOptions) null, false);
      while (cursor.next()) {
        PCMPozList.add(Integer.valueOf(cursor.current().getInt("Porcja")));
      }
      cursor.close();
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
  }

  /**
   * Deletes each listed binary portion. finally empties the set on every path, including when the
   * table is not ready or a delete fails.
   */
  static void deleteBinPortions(DbConnection con, int ZasobId, HashSet PCMPozList) throws Exception {
    Integer Porcja;
    try {
      if (!LongResourceChunk.isTableReady()) {
        return;
      }
      for (Iterator localIterator = PCMPozList.iterator(); localIterator.hasNext();) { Porcja = (Integer)localIterator.next();
        LongResourceChunk.deleteChunk(con, ZasobId, Porcja.intValue(), false);
      }
    } catch (Throwable e)
    {
      throw new Exception(e.getMessage(), e);
    } finally {
      PCMPozList.clear();
    }
  }

  /**
   * Text counterpart of deleteBinPortions; the set is emptied whatever the outcome.
   */
  static void deleteTextPortions(DbConnection con, int ZasobId, HashSet PCMPozList) throws Exception {
    Integer Porcja;
    try {
      if (!LongResourceText.isTableReady()) {
        return;
      }
      for (Iterator localIterator = PCMPozList.iterator(); localIterator.hasNext();) { Porcja = (Integer)localIterator.next();
        LongResourceText.deleteChunk(con, ZasobId, Porcja.intValue(), false);
      }
    } catch (Throwable e)
    {
      throw new Exception(e.getMessage(), e);
    } finally {
      PCMPozList.clear();
    }
  }

  /**
   * Stores the nested DlugiZasobBin record under the central id from CentrZasobId at the next
   * Porcja. It returns that number so the caller can pass it back as LastPorcja for the following
   * chunk. Example: LastPorcja 3 stores Porcja 4 and returns 4, while -1 means the table is not
   * ready.
   */
  static int writeBinChunk(DbConnection con, int LastPorcja, DataRecord record) throws Exception
  {
    try {
      if (!LongResourceChunk.isTableReady()) {
        return -1;
      }
      int CentrZasobId = record.getInt("CentrZasobId");

      DataRecord dzbRecord = record.getRecord("DlugiZasobBin");

      LongResourceChunk dzbEntity = new LongResourceChunk(dzbRecord);
      dzbEntity.setZasobId(CentrZasobId);
      LastPorcja++;
      dzbEntity.setPorcja(Integer.valueOf(LastPorcja));
      dzbEntity.save(true, con, false);
      return LastPorcja;
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
  }

  /**
   * Stores the nested DlugiZasobTxt record under CentrZasobId starting at LastPorcja + 1 and
   * returns the last Porcja used, or -1 if the table is not ready. Each stored Porcja is removed
   * from PCMPozList so a later delete of leftover portions keeps it.
   */
  static int writeTextChunk(DbConnection con, HashSet PCMPozList, int LastPorcja, DataRecord record, boolean closeWhenDone) throws DbException {
    try {
      if (!LongResourceText.isTableReady()) {
        return -1;
      }
      int I = 21843;
      int CentrZasobId = record.getInt("CentrZasobId");

      DataRecord dztRecord = record.getRecord("DlugiZasobTxt");

      LongResourceText dztEntity = new LongResourceText(dztRecord);
      // MySQL: long text is stored split into pieces of at most I characters
      if ((con.getDbType() == DbType.MYSQL) && (dztEntity.getDane().length() > I)) {
        String S = dztEntity.getDane();
        do {
          // Each piece gets a new entity, so no piece carries fields over from the received record
          // or the previous piece.
          dztEntity = new LongResourceText();
          dztEntity.setZasobId(CentrZasobId);
          LastPorcja++;
          dztEntity.setPorcja(Integer.valueOf(LastPorcja));
          if (S.length() > I) {
            dztEntity.setDane(S.substring(0, I));
            S = S.substring(I);
          } else {
            dztEntity.setDane(S);
            S = "";
          }
          dztEntity.save(true, con, false);
          PCMPozList.remove(dztEntity.getPorcja());
        } while (!S.isEmpty());
        return LastPorcja;
      }
      // For short text, or any database other than MySQL, the received record is stored as a
      // single portion.
      dztEntity.setZasobId(CentrZasobId);
      LastPorcja++;
      dztEntity.setPorcja(Integer.valueOf(LastPorcja));
      dztEntity.save(true, con, false);
      PCMPozList.remove(dztEntity.getPorcja());
      return LastPorcja;
    } catch (Throwable e)
    {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (closeWhenDone)
        con.close();
    }
  }
}
