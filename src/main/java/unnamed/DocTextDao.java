/*
 * Reads, writes and deletes TekstDok rows, each keyed by a document id (dokid) and a znaczenie
 * code. It also finds document ids whose stored text matches a key built from text, stnr,
 * znaczenie and a sale time in milliseconds. The lookups that check activity read Dok and prefer
 * active documents over inactive ones. Statements go through DataSourceFactory with numbered ?
 * parameters, or through DbUtil with named :parameters. Most public methods take closeConnection
 * and either close the connection in a finally block or hand the flag to the DataSourceFactory or
 * DbUtil call.
 */
package unnamed;

import java.util.ArrayList;

public class DocTextDao {

    /**
     * Parameter 1 is dokid and parameter 2 is znaczenie, the order in which loadDocText binds
     * them.
     */
    private static String selectDocTextByKeySql() {
        return "select tekst,dokid,znaczenie From tekstdok WHERE dokid=? and znaczenie=?";
    }

    /**
     * Only dokid is bound, so the rows for every znaczenie of the document are returned.
     */
    private static String selectDocTextsSql() {
        return "select tekst,dokid,znaczenie From tekstdok WHERE dokid=? ";
    }

    /**
     * Returns the single row, mapped by DocTextMapper into dokid, znaczenie and tekst. The
     * closeConnection flag goes straight to selectOne.
     */
    public static DataRecord loadDocText(int docId, int znaczenie, DbConnection connection, boolean closeConnection) {
        ArrayList parameters = DataSourceFactory.newParams();
        parameters.add(DataSourceFactory.intParam(1, docId));
        parameters.add(DataSourceFactory.intParam(2, znaczenie));
        return DataSourceFactory.selectOne(connection, selectDocTextByKeySql(), parameters, new DocTextMapper(), closeConnection);
    }

    /**
     * Collects every TekstDok row of the document into a STRUCT JsonArray, which is returned empty
     * when there are no rows. The cursor is opened with false, so this method owns the closing:
     * the cursor is closed first, then the connection when closeConnection is true, even if
     * reading throws.
     */
    public static DataRecordList loadDocTexts(int docId, DbConnection connection, boolean closeConnection) throws DbException {
        ArrayList parameters = DataSourceFactory.newParams();
        parameters.add(DataSourceFactory.intParam(1, docId));

        JsonArray docTextList = new JsonArray(JsonType.STRUCT);
        ResultCursor resultCursor = null;
        try {
            resultCursor = DataSourceFactory.openCursor(connection, selectDocTextsSql(), parameters, new DocTextMapper(), false);
            while (resultCursor.next()) {
                DataRecord docTextBo = resultCursor.current();
                docTextList.add(docTextBo);
            }
        } finally {
            if (resultCursor != null) {
                resultCursor.close();
            }
            if (closeConnection) {
                connection.close();
            }
        }

        return docTextList;
    }

    /**
     * Pulls dokid, znaczenie and tekst from the record, with tekst defaulting to an empty string
     * when absent. It writes only when both keys are present; a record lacking either is ignored,
     * and then the connection is not closed whatever closeConnection says.
     */
    public static void saveDocText(DataRecord docText, DbConnection connection, String tableName, boolean closeConnection) throws DbException {
        Integer dokid = null;
        if (docText.has("dokid")) {
            dokid = docText.getInteger("dokid");
        }
        Integer znaczenie = null;
        if (docText.has("znaczenie")) {
            znaczenie = docText.getInteger("znaczenie");
        }
        String tekst = "";
        if (docText.has("tekst")) {
            tekst = docText.getString("tekst");
        }

        if (znaczenie != null && dokid != null) {
            upsertDocText(dokid.intValue(), znaczenie.intValue(), tekst, connection, closeConnection);
        }

    }

    /**
     * A first query checks whether a (DokId, Znaczenie) row exists; an update runs if one was
     * found, an insert otherwise, both with closing left to the finally block. tekst must be
     * non-null because its length is read.
     */
    public static void upsertDocText(int dokid, int znaczenie, String tekst, DbConnection connection, boolean closeConnection) throws DbException {
        try {
            String existsTextSql = "select DokId from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie";
            ArrayList parameters = DbUtil.newParams();
            parameters.add(DbUtil.intParam("dDokId", dokid));
            parameters.add(DbUtil.intParam("dZnaczenie", znaczenie));
            DataRecord existsText = DbUtil.selectOne(connection, existsTextSql, parameters, null, false);

            ArrayList parametersSave = DbUtil.newParams();
            parametersSave.add(DbUtil.intParam("dDokId", dokid));
            parametersSave.add(DbUtil.intParam("dZnaczenie", znaczenie));
            // Text is cut to its first 255 characters, so a 300-character text is stored as
            // characters 0 to 254.
            if (tekst.length() > 255) {
                tekst = tekst.substring(0, 255);
            }
            parametersSave.add(DbUtil.textParam("dTekst", tekst));

            String sqlSaveTekst = "insert into TekstDok(DokId, Znaczenie, Tekst) Values(:dDokId, :dZnaczenie, :dTekst)";
            if (existsText != null) {
                sqlSaveTekst = "update TekstDok set Tekst = :dTekst where DokId = :dDokId and Znaczenie = :dZnaczenie";
            }
            DbUtil.execute(connection, sqlSaveTekst, parametersSave, "", false);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    /**
     * Any existing row for (dokid, znaczenie) is deleted before the insert, with false passed so
     * the connection stays open for the insert. Returns whatever DataSourceFactory.execute returns
     * for the insert.
     */
    public static int insertDocText(int dokid, int znaczenie, String tekst, DbConnection connection, boolean closeConnection) throws DbException {
        try {
            deleteDocText(connection, dokid, znaczenie, false);
            if (tekst.length() > 255) {
                tekst = tekst.substring(0, 255);
            }
            StringBuilder sql = new StringBuilder();
            sql.append("\n Insert Into TekstDok(dokid,znaczenie,tekst) Values(?,?,?) \n");
            ArrayList parameters = DataSourceFactory.newParams();
            parameters.add(DataSourceFactory.intParam(1, dokid));
            parameters.add(DataSourceFactory.intParam(2, znaczenie));
            parameters.add(DataSourceFactory.textParam(3, tekst));

            return DataSourceFactory.execute(connection, sql.toString(), parameters, "", false);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    public static int updateDocText(int dokid, int znaczenie, String tekst, DbConnection connection, boolean closeConnection) throws DbException {
        try {
            if (tekst.length() > 255) {
                tekst = tekst.substring(0, 255);
            }
            StringBuilder sql = new StringBuilder();
            // The parameters follow the placeholder order: text first, then dokid and znaczenie.
            // Unlike upsertDocText, no row is created when none matches.
            sql.append("\n update TekstDok set Tekst = ? where DokId = ? and Znaczenie = ? \n");
            ArrayList parameters = DataSourceFactory.newParams();
            parameters.add(DataSourceFactory.textParam(1, tekst));
            parameters.add(DataSourceFactory.intParam(2, dokid));
            parameters.add(DataSourceFactory.intParam(3, znaczenie));

            return DataSourceFactory.execute(connection, sql.toString(), parameters, "", false);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    public static int findDocIdByTextAndDate(String tekst, int stnr, DateTimeValue datasprzedaz, int znaczenie, DbConnection connection, boolean closeConnection, int idx) throws DbException {
        // Builds the exact key tekst;stnr;znaczenie;millis and appends ;idx only when idx is
        // positive. Example: tekst R1, stnr 3, znaczenie 16, time 1234 and idx 2 give
        // R1;3;16;1234;2; with idx 0 the key ends at 1234.
        String textExact = tekst + ";" + stnr + ";" + znaczenie + ";" + datasprzedaz.toDate().getTime();
        if (idx > 0) {
            textExact = textExact + ";" + idx;
        }
        String sql = "Select dokid from TekstDok WHERE tekst = ? and znaczenie=? order by dokid desc";
        return findActiveDocId(textExact, sql, connection, closeConnection);
    }

    public static int findDocIdByTextDateAndType(String tekst, int stnr, DateTimeValue datasprzedaz, int znaczenie, DbConnection connection, boolean closeConnection, int idx, int typdok) throws DbException {
        String textExact = tekst + ";" + stnr + ";" + znaczenie + ";" + datasprzedaz.toDate().getTime();
        if (idx > 0) {
            textExact = textExact + ";" + idx;
        }
        // Builds the same key but checks activity in one join with Dok filtered by TypDok. A match
        // with Aktywny 1 is searched first, and only when none exists one with Aktywny 0; -1 means
        // neither was found.
        String sql = "select td.DokId from TekstDok td join Dok d on (d.DokId=td.DokId) WHERE tekst = :dTekst and znaczenie=:dZnaczenie and d.TypDok=:dTypDok and d.Aktywny=:dAktywny order by td.dokid desc";
        try {
            ArrayList parameters = DbUtil.newParams();
            parameters.add(DbUtil.textParam("dTekst", textExact));
            parameters.add(DbUtil.intParam("dZnaczenie", 16));
            parameters.add(DbUtil.intParam("dTypDok", typdok));
            parameters.add(DbUtil.intParam("dAktywny", 1));
            DataRecord actualDoc = DbUtil.selectOne(connection, sql, parameters, null, false);
            if (actualDoc != null) {
                int docId = DbValues.toInt(actualDoc.get("DokId"));
                return docId;
            } else {
                parameters = DbUtil.newParams();
                parameters.add(DbUtil.textParam("dTekst", textExact));
                parameters.add(DbUtil.intParam("dZnaczenie", 16));
                parameters.add(DbUtil.intParam("dTypDok", typdok));
                parameters.add(DbUtil.intParam("dAktywny", 0));
                actualDoc = DbUtil.selectOne(connection, sql, parameters, null, false);
                if (actualDoc == null) {
                    return -1;
                } else {
                    int docId = DbValues.toInt(actualDoc.get("DokId"));
                    return docId;
                }
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    public static int findDocIdLike(String tekst, int stnr, DateTimeValue datasprzedaz, int znaczenie, DbConnection connection, boolean closeConnection) throws DbException {
        String textExact = tekst + ";" + stnr + ";" + znaczenie + ";";
        // Only the first three digits of the time in milliseconds are kept, followed by the %
        // wildcard. Example: 987654321 gives the pattern tekst;stnr;znaczenie;987%. A time of
        // fewer than three digits adds nothing, which leaves a match on text ending at the
        // trailing semicolon.
        String czas = String.valueOf(datasprzedaz.toDate().getTime());
        if (czas.length() > 2) {
            czas = czas.substring(0, 3);
            textExact = textExact + czas;
            textExact = textExact + "%";
        }
        String sql = "Select dokid from TekstDok WHERE tekst like ? and znaczenie = ? order by dokid desc";
        return findActiveDocId(textExact, sql, connection, closeConnection);
    }

    /**
     * Runs the given text query, then reads Dok.aktywny with a separate query for each positive
     * dokid. The key is bound as parameter 1 and 16 as parameter 2, so sql must have exactly those
     * two placeholders in that order. Returns -1 when no row has aktywny 0 or 1.
     */
    private static int findActiveDocId(String textExact, String sql, DbConnection connection, boolean closeConnection) throws DbException {
        try {
            Integer result = null;
            QueryOptions queryMapping = DataSourceFactory.columnMapping("dokid", "dokid");
            ArrayList parameters = DataSourceFactory.newParams();
            parameters.add(DataSourceFactory.textParam(1, textExact));
            parameters.add(DataSourceFactory.intParam(2, 16));
            ResultCursor qryDocIdByText = DataSourceFactory.openCursor(connection, sql, parameters, queryMapping, false);
            Integer possibleDocId = null;
            String sqlDokAktywny = "Select aktywny from Dok WHERE dokid = ?";
            // an active document wins; otherwise the first inactive one found is used
            while (qryDocIdByText.next() && possibleDocId == null) {
                DataRecord docText = qryDocIdByText.current();
                int docId = docText.getInteger("dokid");
                // Rows arrive in descending dokid order, so the fallback is the highest inactive
                // id and the loop stops at the highest active id. Example: ids 9 inactive, 7
                // active, 5 inactive give 7; ids 9 and 5, both inactive, give 9. Ids of zero or
                // below are skipped.
                if (docId > 0) {
                    QueryOptions mapDocAktywny = DataSourceFactory.columnMapping("aktywny", "aktywny");
                    parameters = DataSourceFactory.newParams();
                    parameters.add(DataSourceFactory.intParam(1, docId));
                    DataRecord docAktywnyBo = DataSourceFactory.selectOne(connection, sqlDokAktywny, parameters, mapDocAktywny, false);
                    if (docAktywnyBo != null && docAktywnyBo.getInteger("aktywny").intValue() == 1) {
                        possibleDocId = new Integer(docId);
                    }
                    if (docAktywnyBo != null && docAktywnyBo.getInteger("aktywny").intValue() == 0 && result == null) {
                        result = new Integer(docId);
                    }
                }
            }
            qryDocIdByText.close();

            // An active match replaces any inactive fallback held in result.
            if (possibleDocId != null) {
                result = possibleDocId;
            }

            if (result == null) {
                return -1;
            } else {
                return result.intValue();
            }
        } catch (JsonException e) {
            throw new DbException("Odczyt powiązania dokumentów POS z TekstDok", e);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    /**
     * Matches any text starting with textPrefix;stnr;znaczenie;, whatever the time part. There is
     * no ordering and no activity check, so the query does not fix which matching row selectOne
     * yields. Returns -1 when nothing matches.
     */
    public static int findDocIdByPrefix(String textPrefix, int stnr, int znaczenie, DbConnection connection, boolean closeConnection) {
        String sql = "Select dokid from TekstDok WHERE tekst like ? and znaczenie=? ";
        ArrayList parameters = DataSourceFactory.newParams();
        parameters.add(DataSourceFactory.textParam(1, textPrefix + ";" + stnr + ";" + znaczenie + ";%"));
        parameters.add(DataSourceFactory.intParam(2, 16));
        DataRecord docText = DataSourceFactory.selectOne(connection, sql, parameters, new DocIdMapper(), closeConnection);
        int docId = -1;
        if (docText != null) {
            docId = docText.getInteger("dokid");
        }

        return docId;
    }

    public static void deleteDocText(DbConnection connection, int dokId, int znaczenie, boolean closeConnection) throws DbException {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from TekstDok where DokId=? and Znaczenie=?");

        ArrayList parameters = DataSourceFactory.newParams();
        parameters.add(DataSourceFactory.intParam(1, dokId));
        parameters.add(DataSourceFactory.intParam(2, znaczenie));
        try {
            // The closeConnection flag goes to execute. A failure is rethrown as a new DbException
            // carrying the same message and the original as its cause.
            DataSourceFactory.execute(connection, sql.toString(), parameters, "", closeConnection);
        } catch (DbException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    public static void deleteDocTextRange(DbConnection connection, int dokId, int znaczenieOd, int znaczenieDo, boolean closeConnection) throws DbException {
        StringBuilder sql = new StringBuilder();
        // Bounds are inclusive: with 10 and 12, codes 10, 11 and 12 are deleted, and with the
        // bounds reversed nothing matches.
        sql.append("delete from TekstDok where DokId=:dDokId and Znaczenie>=:dZnaczenieOd and Znaczenie<=:dZnaczenieDo");

        ArrayList parameters = DbUtil.newParams();
        parameters.add(DbUtil.intParam("dDokId", dokId));
        parameters.add(DbUtil.intParam("dZnaczenieOd", znaczenieOd));
        parameters.add(DbUtil.intParam("dZnaczenieDo", znaczenieDo));
        try {
            DbUtil.execute(connection, sql.toString(), parameters, "", closeConnection);
        } catch (DbException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

}
