/*
 * Loads document headers from the Dok table in one of three modes: a single document by id, an
 * explicit id list, or a combination of filters from a DocumentQuery. It builds the WHERE text
 * step by step, with bound parameters for dates, ids and texts, and puts integer values straight
 * into the text. It then runs a select with scalar subqueries for comment, cash-register number,
 * contractor and item count, and maps each row to a DocumentRecord. When full documents are asked
 * for, three more queries fetch items, header attributes and item attributes for the loaded ids
 * and attach them through a map keyed by document id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentLoader
{
    /**
     * Returns DocumentRecord objects in ascending DokId order, at most maxDocuments of them.
     * warehouseId and cashDeskId are fallbacks, used only when the query's own value is 0.
     */
    public static ArrayList loadDocuments(DbConnection conn, DocumentQuery query, int maxDocuments, int warehouseId, int cashDeskId)
    {
        ArrayList       docs = new ArrayList();
        ArrayList       params = DbUtil.createParamList();
        String          condition;
        String          sql;

        condition = "";

        // Single-document mode ignores every other filter and uses lastDocId as the exact id.
        if (query.isOnlyOneDoc())
        {
            condition += " DokId=" + query.getLastDocId();
        }
        else if ((query.getDocIds() != null) && (query.getDocIds().length > 0))
        {
            // Example: ids {5, 9} give " DokId IN ( 5, 9) ".
            condition += " DokId IN ( ";
            for (int i=0; i<query.getDocIds().length; i++)
            {
                condition += query.getDocIds()[i];
                if (i<query.getDocIds().length-1)
                    condition += ", ";
            }
            condition += ") ";

            // With an id list, the change-time filter is the only extra condition; the other
            // filters are skipped.
            if (query.getFromTime() != null)
            {
                condition += " AND Zmiana>:dZmiana ";
                params.add(DbUtil.createParam("dZmiana", query.getFromTime()));
            }
        }
        else
        {
            // Each later filter puts " and " in front only when condition already has text,
            // because any of them may come first.
            if (query.getFromTime() != null)
            {
                condition += " Zmiana>:dZmiana ";
                params.add(DbUtil.createParam("dZmiana", query.getFromTime()));
            }

            if (query.getCreatedFrom() != null)
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " Data>=:dOdData ";
                params.add(DbUtil.createParam("dOdData", query.getCreatedFrom()));
            }

            if (query.getCreatedTo() != null)
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " Data<:dDoData ";
                params.add(DbUtil.createParam("dDoData", query.getCreatedTo()));
            }

            // Always added in filter mode, so the WHERE clause is never empty. With the order by
            // DokId it also lets a caller continue from the largest DokId it received.
            if (condition.length() > 0)
                condition += " and ";
            condition += " DokId>:dOstDokId ";
            params.add(DbUtil.createParam("dOstDokId", query.getLastDocId()));

            if (query.isOnlyActive())
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " Aktywny=1 ";
            }

            // Types are joined with commas, with no spaces, e.g. {1,2} gives " TypDok in ( 1,2) ".
            if ((query.getDocTypes() != null) && (query.getDocTypes().length > 0))
            {
                if (condition.length() > 0)
                    condition += " and ";

                condition += " TypDok in ( ";
                for (int i=0; i<query.getDocTypes().length; i++)
                {
                    if (i > 0)
                        condition += ",";
                    condition += Integer.toString(query.getDocTypes()[i]);
                }
                condition += ") ";
            }

            if ((query.getOption2() != null) && (query.getOption2().length > 0))
            {
                if (condition.length() > 0)
                    condition += " and ";

                condition += " Opcja2 in ( ";
                for (int i=0; i<query.getOption2().length; i++)
                {
                    if (i > 0)
                        condition += ",";
                    condition += Integer.toString(query.getOption2()[i]);
                }
                condition += ") ";
            }


            // The query's cash-desk id works like this: a value above 0 filters by that desk, 0
            // falls back to the cashDeskId argument when that is above 0, and -2 keeps only
            // documents with no DokKasa row. Any other value adds no filter. Example: query 0 with
            // argument 4 adds a filter for desk 4.
            if ((query.getCashDeskId() > 0) ||
                ((query.getCashDeskId() == 0) && (cashDeskId > 0)) ||
                (query.getCashDeskId() == -2))
            {
                if (condition.length() > 0)
                    condition += " and ";

                if (query.getCashDeskId() == -2)
                {
                    condition += " not exists (select KasaId from DokKasa where DokKasa.DokId=Dok.DokId) ";
                }
                else if ((query.getCashDeskId() == 0) && (cashDeskId > 0))
                {
                    condition += " exists (select KasaId from DokKasa where DokKasa.DokId=Dok.DokId and DokKasa.KasaId="+Integer.toString(cashDeskId)+") ";
                }
                else
                {
                    condition +=" exists (select KasaId from DokKasa where DokKasa.DokId=Dok.DokId and DokKasa.KasaId="+Integer.toString(query.getCashDeskId())+") ";
                }
            }

            // Same fallback as the cash desk: the query's value above 0 is used, and 0 uses the
            // warehouseId argument when that is above 0. Otherwise there is no warehouse filter.
            if ((query.getWarehouseId() > 0) ||
                ((query.getWarehouseId() == 0) && (warehouseId > 0)))
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " MagId = ";

                if ((query.getWarehouseId() == 0) && (warehouseId > 0))
                    condition += Integer.toString(warehouseId);
                else
                    condition += Integer.toString(query.getWarehouseId());
            }

            // A non-empty order id takes priority over orderWwwFlag, which is then ignored. A
            // document matches if any of the three meanings carries that exact text.
            if ((query.getOrderWwwId() != null) && (query.getOrderWwwId().length() > 0))
            {
                if (condition.length() > 0)
                    condition += " and ";

                condition += " exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and (Znaczenie=:dZnaczenie1 or Znaczenie=:dZnaczenie2 or Znaczenie=:dZnaczenie3) and Tekst=:dIdZamowieniaWww) ";
                params.add(DbUtil.createParam("dZnaczenie1", 178));
                params.add(DbUtil.createParam("dZnaczenie2", 242));
                params.add(DbUtil.createParam("dZnaczenie3", 245));
                params.add(DbUtil.createParam("dIdZamowieniaWww", query.getOrderWwwId()));
            }
            else if (query.getOrderWwwFlag() >= 0)
            {
                if(condition.length() > 0)
                    condition += " and ";

                if (query.getOrderWwwFlag() == 0)
                    condition += " not exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and (Znaczenie=:dZnaczenie1 or Znaczenie=:dZnaczenie2 or Znaczenie=:dZnaczenie3)) ";
                else
                    condition += " exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and (Znaczenie=:dZnaczenie1 or Znaczenie=:dZnaczenie2 or Znaczenie=:dZnaczenie3)) ";
                params.add(DbUtil.createParam("dZnaczenie1", 178));
                params.add(DbUtil.createParam("dZnaczenie2", 242));
                params.add(DbUtil.createParam("dZnaczenie3", 245));
            }

            // Compares against a scalar subquery, so documents without a DokKontr row never match.
            if (query.getContractorId() > 0)
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " (select KontrId from DokKontr where DokKontr.DokId=Dok.DokId)=:dKontrId ";
                params.add(DbUtil.createParam("dKontrId", query.getContractorId()));
            }

            // With value 1, documents of types 2 and 3 pass only if none of their items has an
            // attribute with meaning '51'; other types always pass.
            if (query.getUncheckedDeliveriesOnly() == 1)
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " ((Dok.TypDok <> " + Integer.toString(2) + " and Dok.TypDok <> " + Integer.toString(3) + ") or not exists (select 1 from TekstPoz where TekstPoz.DokId=Dok.DokId and TekstPoz.Znaczenie='51')) ";
            }

            // With value 1, type-2 documents pass only if they lack a header attribute of meaning
            // 119 with text '0'; other types always pass.
            if (query.getNoDeliveriesOnWay() == 1)
            {
                if (condition.length() > 0)
                    condition += " and ";
                condition += " (Dok.TypDok <> " + Integer.toString(2) + " or not exists (select 1 from TekstDok where TekstDok.DokId=Dok.DokId and Tekst='0' and Znaczenie=" + Integer.toString(119) + ")) ";
            }
        }

        // The default form limits rows with TOP. MySQL and PostgreSQL get the same select without
        // TOP, and their limit goes at the end instead.
        sql =   "select top " + Integer.toString(maxDocuments) + " *, "+
                "(select Tekst from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=" + Integer.toString(17) + ") as Komentarz, " +
                " (select Numer from Kasa join DokKasa on (DokKasa.KasaId=Kasa.KasaId) where DokKasa.DokId=Dok.DokId) as NrKasy, " +
                " (select KontrId from DokKontr where DokKontr.DokId=Dok.DokId) as KontrId, " +
                " (select count(*) from PozDok where PozDok.DokId=Dok.DokId) as IloscPoz "+
                "from Dok where ";

        if (conn.getDbType() == DbType.MYSQL
                || conn.getDbType() == DbType.POSTGRESQL)
        {
            sql =   "select *, "+
                    "(select Tekst from TekstDok where TekstDok.DokId=Dok.DokId and Znaczenie=" + Integer.toString(17) + ") as Komentarz, " +
                    " (select Numer from Kasa join DokKasa on (DokKasa.KasaId=Kasa.KasaId) where DokKasa.DokId=Dok.DokId) as NrKasy, " +
                    " (select KontrId from DokKontr where DokKontr.DokId=Dok.DokId) as KontrId, " +
                    " (select count(*) from PozDok where PozDok.DokId=Dok.DokId) as IloscPoz "+
                    "from Dok where ";
        }

        sql += condition;

        // The ordering by DokId is needed in both forms so that the row limit keeps the lowest
        // matching ids.
        if (conn.getDbType() == DbType.MYSQL ||
            conn.getDbType() == DbType.POSTGRESQL)
        {
            sql += " order by DokId limit " + Integer.toString(maxDocuments) + " ";
        }
        else
        {
            sql += " order by DokId";
        }

        // Collects the loaded ids as a comma list for the follow-up IN queries, and maps each id
        // to its record so child rows can be attached.
        String docIds = "";
        HashMap docsMap = new HashMap();
        ResultCursor cursor = DbUtil.executeQuery(conn, sql, params, null, false);
        while (cursor.next())
        {
            DataRecord rec = cursor.getRecord();

            ReceiptHeader doc = new ReceiptHeader(rec);

            DocumentRecord docRec = new DocumentRecord();
            docRec.setDateTime(doc.getDocumentTime());
            docRec.setDocId(doc.getDocId());
            docRec.setItemCount(rec.getInt("IloscPoz"));
            docRec.setComment(rec.getString("Komentarz"));
            docRec.setTotal(rec.getBigDecimal("Razem"));
            docRec.setNetTotal(rec.getBigDecimal("Netto"));
            docRec.setDocNumber(doc.getDocNumber());
            docRec.setOption1(doc.getOption1());
            docRec.setDocType(doc.getDocType());

            // Left unset when the subquery found nothing, so the record leaves the key out of its
            // output.
            if (rec.getValue("NrKasy") != null)
                docRec.setCashRegisterNo(rec.getInt("NrKasy"));
            if (rec.getValue("KontrId") != null)
                docRec.setContractorId(DbValues.toInt(rec.getValue("KontrId")));

            // The parsed header is kept only for full documents; otherwise the record holds just
            // the summary columns.
            if (query.isFullDocuments())
                docRec.document = doc;

            docs.add(docRec);
            if (docIds.length() > 0)
                docIds += ",";
            docIds += Integer.toString(docRec.getDocId());
            docsMap.put(docRec.getDocId(), docRec);
        }
        cursor.close();

        // Skipped when nothing was loaded, because an empty IN list would be invalid SQL.
        if (query.isFullDocuments() &&
            (docIds.length() > 0))
        {
            // pozycje dokumentów
            String sql2 = "select * from PozDok where DokId in ("+docIds+") order by DokId, Kolejnosc";
            // atrybuty nagłówka
            String sql3 = "select * from TekstDok where DokId in ("+docIds+") order by DokId, Znaczenie";
            // atrybuty pozycji
            String sql4 = "select * from TekstPoz where DokId in ("+docIds+") order by DokId, Kolejnosc, Znaczenie";

            // Items are sorted by DokId and then Kolejnosc, so each record's positions list
            // follows that order. Rows are matched to records through docsMap.
            ResultCursor cursor2 = DbUtil.executeQuery(conn, sql2, DbUtil.createParamList(), null, false);
            while (cursor2.next())
            {
                DataRecord rec = cursor2.getRecord();
                DocumentItem item = new DocumentItem(rec);

                DocumentRecord docRec = (DocumentRecord)docsMap.get(item.getDocId());
                if (docRec != null)
                    docRec.positions.add(item);
            }
            cursor2.close();

            // Header attributes are attached the same way, sorted by DokId and then Znaczenie.
            ResultCursor cursor3 = DbUtil.executeQuery(conn, sql3, DbUtil.createParamList(), null, false);
            while (cursor3.next())
            {
                DataRecord rec = cursor3.getRecord();
                DocumentAttribute docAttr = new DocumentAttribute(rec);

                DocumentRecord docRec = (DocumentRecord)docsMap.get(docAttr.getDocId());
                if (docRec != null)
                    docRec.textDocs.add(docAttr);
            }
            cursor3.close();

            // Item attributes are attached the same way, sorted by DokId, Kolejnosc and Znaczenie.
            ResultCursor cursor4 = DbUtil.executeQuery(conn, sql4, DbUtil.createParamList(), null, false);
            while (cursor4.next())
            {
                DataRecord rec = cursor4.getRecord();
                ItemAttribute itemAttr = new ItemAttribute(rec);

                DocumentRecord docRec = (DocumentRecord)docsMap.get(itemAttr.getDocId());
                if (docRec != null)
                    docRec.textPositions.add(itemAttr);
            }
            cursor4.close();
        }

        return docs;
    }
}
