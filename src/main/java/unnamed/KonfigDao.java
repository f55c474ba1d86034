package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

/**
 * Data access for Konfig parameter table
 */
public class KonfigDao {

    /**
     * KonfigPairMapper reads these rows and needs both the parnazwa and parwartosc columns.
     */
    private static String paymentFormQuery() {
        return "SELECT parnazwa,parwartosc FROM Konfig where pargrupa='PosPaymentForm'";
    }

    private static String authPaymentFormQuery() {
        return "SELECT parnazwa,parwartosc FROM Konfig where pargrupa='PosPaymentFormAuth'";
    }

    private static String paramValueQuery() {
        return "SELECT parwartosc FROM Konfig WHERE pargrupa=? AND parnazwa=? ";
    }

    /**
     * The type number is joined to the group name, so 3 gives 'TekstyDok_Tekst3'. TekstyRowMapper
     * strips exactly these 15 leading characters to get the number back.
     */
    private static String textsByDocTypeQuery(int docType) {
        return "SELECT * FROM Konfig WHERE ParGrupa LIKE 'TekstyDok_Tekst" + Integer.toString(docType) + "' AND ParNazwa LIKE 'Tekst%'";
    }

    private static String selectByGroupQuery() {
        return "select * from Konfig where ParGrupa = ?";
    }

    private static String cardTypeQuery() {
        return "select * from Konfig where ParGrupa = ? and ParNazwa like 'TypKarty%'";
    }

    /**
     * The named parameter parGrupa must be bound by name. Passing false appends DESC, so names
     * come back in descending order.
     */
    private static String selectAllQuery(boolean ascending) {
        String query = "SELECT * FROM Konfig WHERE ParGrupa=:parGrupa ORDER BY ParNazwa";
        if (!ascending) {
            query += " DESC";
        }
        return query;
    }

    /**
     * Both statements use the named parameters ParGrupa, ParNazwa and ParWartosc, so callers bind
     * all three either way. The UPDATE changes every row with the given group and name, and
     * changes nothing when no such row exists.
     */
    private static String upsertQuery(boolean update) {
        if (update) {
            return "UPDATE Konfig SET ParWartosc=:ParWartosc WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";
        } else {
            return "INSERT INTO Konfig (ParGrupa,ParNazwa,ParWartosc) VALUES (:ParGrupa,:ParNazwa,:ParWartosc)";
        }
    }

    /**
     * Each card format is stored as one row of this group. ParNazwa holds the format ID and
     * ParWartosc the packed key from buildCardFormatKey.
     */
    private static String cardFormatParamName = "PosCustomerCardFormat";

    /**
     * Load payment form mapping
     */
    public static ResultCursor loadPaymentForms(DbConnection conn, boolean closeConnection) throws DbException {
        // The query has no placeholders, so the parameter list stays empty.
        ArrayList list = DataSourceFactory.newParams();
        return DataSourceFactory.query(conn, paymentFormQuery(), list, new KonfigPairMapper(), closeConnection);
    }


    /**
     * Load payment form mapping for authorization screen
     */
    public static ResultCursor loadPaymentFormsAuth(DbConnection conn, boolean closeConnection) throws DbException {
        ArrayList list = DataSourceFactory.newParams();
        return DataSourceFactory.query(conn, authPaymentFormQuery(), list, new KonfigPairMapper(), closeConnection);
    }


    /**
     * Are default texts enabled
     */
    public static boolean isDefaultTextsEnabled(DbConnection conn, boolean closeConnection) {
        // Returns true for "0" and false for "2" or any other value. A JsonException or
        // DbException during the reads also returns true, the same as "0".
        boolean result = false;
        // This default is kept when the central parameter is empty or the TekstyDodatkowe row is
        // missing, which makes the method return true.
        String value = "0";


        try {

            // Sprawdzamy #StaleTekstyDokZCentrali#
            if (ConfigReader.read(conn, "PoleceniaZCentrali", "StaleTekstyDokZCentrali", false).getValue().equalsIgnoreCase("1")) {
                ConfigReader konfig = ConfigReader.read(conn, "PoleceniaZCentrali", "StaleTekstyDokParamZCentrali", closeConnection);
                if (konfig.getValue().length() > 0) {
                    value = konfig.getValue();
                }
            } else {
                // jezeli nie bedzie to sprawdzamy #TekstyDodatkowe#
                StringBuilder sbSql = new StringBuilder("");
                sbSql.append("SELECT ParWartosc\n");
                sbSql.append("FROM Konfig\n");
                sbSql.append("WHERE ParGrupa LIKE 'Inne' AND ParNazwa LIKE 'TekstyDodatkowe'\n");
                DataRecord drConf = DataSourceFactory.queryRecord(conn, sbSql.toString(), DataSourceFactory.newParams(), null, closeConnection);
                if (drConf != null) {
                    value = drConf.getString("ParWartosc");
                }
            }

            if (value.equalsIgnoreCase("0")) {
                result = true;
            } else if (value.equalsIgnoreCase("2")) {
                result = false;
            }
        } catch (JsonException ex) {
            result = true;
        } catch (DbException ex) {
            result = true;
        }
        return result;
    }

    /**
     * Odczytuje komentarz do wybranego typu dokumentu
     *
     * @param conn            Sesja bazodanowa
     * @param appLogger       Logger
     * @param posTypDok       Typ dokumentu rejestrowanego fizycznie w kasie/POS
     * @param pcmTypDok       Typ dokumentu rejestrowanego z usług DPCM
     * @param generalTexts    Czy pobierac generalne teksty bez podzialu na typy dokumentow
     * @throws DbException Gdy wystapi blad
     */
    @SuppressWarnings("unchecked")
    public static DataRecord readDocComment(DbConnection conn, AppLogger appLogger, int posTypDok, int pcmTypDok, boolean generalTexts) throws DbException {
        // The result always holds DocumentType, CommentObligatory, AnyCommentDefined and
        // DescriptionsTab. KSeF and Opis are added only when their rows exist. No query here
        // closes the connection.
        ResultMap resultMap = new ResultMap();
        try {
            StringBuilder sbSql = new StringBuilder("");
            ArrayList prms = DbUtil.newParams();
            DataRecord config = null;
            boolean isCommentObligatory = false;
            // Jezeli false znaczy ze pobieranie dokumentowana podzial na typy dokumentow posiadajacych komentarz
            if (generalTexts == true) {
                // generalne teksty jako komentarze do dokumentu
                sbSql.append("SELECT ParGrupa, ParWartosc\n");
                sbSql.append("FROM Konfig\n");
                // In LIKE, '_' matches any single character. These patterns therefore match a one-
                // or two-character suffix, e.g. 'TekstyDok_Tekst3' or 'TekstyDok_Tekst10'.
                sbSql.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst_' OR ParGrupa LIKE 'TekstyDok_Tekst__')\n");
                sbSql.append("AND ParNazwa LIKE 'Opis'\n");
                sbSql.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            } else // Mamy 1,2 lub 3 - definiujac pobieranie komentarzy do konkretnego typu dokumentu
            {
                sbSql.append("SELECT ParGrupa, ParWartosc\n");
                sbSql.append("FROM Konfig\n");
                // Matches a one- or two-character suffix followed by '_td_' and the PCM type, e.g.
                // 'TekstyDok_Tekst3_td_5' or 'TekstyDok_Tekst10_td_5'.
                sbSql.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst__td_" + pcmTypDok + "' OR ParGrupa LIKE 'TekstyDok_Tekst___td_" + pcmTypDok + "')\n");
                sbSql.append("AND ParNazwa LIKE 'Opis'\n");
                sbSql.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            }

            // Only one record is taken, so when several groups qualify the others are not used.
            config = DbUtil.queryRecord(conn, sbSql.toString(), prms, null, false);
            // Sprawdz czy konfiguracja pobrala wartosc
            if (config != null) {
                // Wyciagamy z grupy wirtualnej id typu dokumentu
                String group = config.getString("ParGrupa");

                String typDok = "";

                if (generalTexts) {
                    // Leaves only the suffix, e.g. 'TekstyDok_Tekst3' gives "3". In the per-type
                    // branch '_td_5' is removed too, so 'TekstyDok_Tekst3_td_5' also gives "3".
                    typDok = group.replace("TekstyDok_Tekst", "");
                } else {
                    typDok = group.replace("TekstyDok_Tekst", "").replace("_td_" + pcmTypDok, "");
                }
                String value = config.getString("ParWartosc");
                // Anything left after removing "komentarz" makes the comment obligatory.
                // "KOMENTARZ" leaves "" and gives false, while "KOMENTARZ!" leaves "!" and gives
                // true. Case is ignored because the value is lowercased first.
                if (value.toLowerCase().replaceAll("KOMENTARZ".toLowerCase(), "").length() > 0) {
                    isCommentObligatory = true;
                }
                sbSql = new StringBuilder("");
                if (generalTexts) {
                    sbSql.append("SELECT ParWartosc\n");
                    sbSql.append("FROM Konfig\n");
                    sbSql.append("WHERE ParGrupa LIKE 'TekstyDok_Tekst" + typDok + "'\n");
                    // 'Tekst___' takes names with exactly three characters after Tekst, e.g.
                    // 'Tekst001'. ORDER BY ParNazwa fixes the order of the descriptions in the
                    // array.
                    sbSql.append("AND ParNazwa LIKE 'Tekst___'\n");
                    sbSql.append("ORDER BY ParNazwa\n");
                } else {
                    sbSql.append("SELECT ParWartosc\n");
                    sbSql.append("FROM Konfig\n");
                    sbSql.append("WHERE ParGrupa LIKE 'TekstyDok_Tekst" + typDok + "_td_" + pcmTypDok + "'\n");
                    sbSql.append("AND ParNazwa LIKE 'Tekst___'\n");
                    sbSql.append("ORDER BY ParNazwa\n");
                }

                ResultCursor rsTextDesc = null;
                // The same empty parameter list is reused for every query in this method, because
                // all values are written into the SQL text.
                rsTextDesc = DbUtil.query(conn, sbSql.toString(), prms, (QueryOptions) null, false);

                resultMap.put("DocumentType", new Integer(posTypDok));
                // Znacznik czy komentarz do transakcji jest obowiazkowy , 
                // jezeli tekst komentarza do transakcji istnieje to z definicji musi
                // tez zostac wprowadzony
                resultMap.put("CommentObligatory", new Boolean(isCommentObligatory));

                // Tablica z opisami. Jezeli ilosc opisow badz 
                // ich wartos a konkretnie zawartosc jednego z opisow pusta znaczy to 
                // ze opisy maja byc pomijane
                JsonArray jDescTab = new JsonArray(JsonType.STRING);

                // Znacznik czy elementy tablicy z opisami zawieraja wartosci
                if (rsTextDesc != null) {
                    while (rsTextDesc.next()) {
                        DataRecord rTextDesc = rsTextDesc.getRecord();
                        jDescTab.add(rTextDesc.getString("ParWartosc"));
                    }
                }
                // This is true whenever the marker row exists, even when no description rows are
                // found.
                resultMap.put("AnyCommentDefined", Boolean.TRUE);
                resultMap.put("DescriptionsTab", jDescTab);
            } else {
                // Typ dokumentu nie posiada komentarza przeto odpowiednio ustawiamy
                // wyniki
                resultMap.put("DocumentType", new Integer(posTypDok));
                resultMap.put("CommentObligatory", Boolean.FALSE);
                resultMap.put("AnyCommentDefined", Boolean.FALSE);
                JsonArray jDescTab = new JsonArray(JsonType.STRING);
                resultMap.put("DescriptionsTab", jDescTab);
            }

            // Teksty dodatkowe, dotycząca konkretnego dokumentu PCM
            try {
                sbSql = new StringBuilder("");
                sbSql.append("SELECT ParGrupa, ParWartosc\n");
                sbSql.append("FROM Konfig\n");
                sbSql.append("WHERE ParGrupa LIKE 'TekstyDok_KomentarzDok_td_" + pcmTypDok + "'\n");
                // The statement is left open after the opening quote. Each query below appends the
                // parameter name and the closing quote.
                sbSql.append("AND ParNazwa LIKE '");

                // KSeF
                config = DbUtil.queryRecord(conn, sbSql.toString() + "KSeF'\n", prms, null, false);
                if (config != null && config.hasField("ParWartosc")) {
                    resultMap.put("KSeF", config.getString("ParWartosc"));
                }

                // Opis
                config = DbUtil.queryRecord(conn, sbSql.toString() + "Opis'\n", prms, null, false);
                if (config != null && config.hasField("ParWartosc")) {
                    resultMap.put("Opis", config.getString("ParWartosc"));
                }
            } catch (Exception e) {
                // A failure in these extra reads is only logged, so the result is still returned
                // without KSeF or Opis.
                appLogger.log(Level.SEVERE, "Błąd w metodzie TPcmDbLibKonfig -> readCommentForDoc() podczas odczytu dodatkowych danych", e);
                e.printStackTrace();
            }
        } catch (JsonException ex) {
            appLogger.log(Level.SEVERE, "Błąd w metodzie TPcmDbLibKonfig -> readCommentForDoc()", ex);
            // JsonException is rethrown as DbException, so callers deal with one exception type.
            throw new DbException(ex.getMessage(), ex);
        } catch (DbException ex) {
            appLogger.log(Level.SEVERE, "Błąd w metodzie TPcmDbLibKonfig -> readCommentForDoc()", ex);
            throw ex;
        }
        return resultMap;
    }

    public static DataRecord readDocFooter(DbConnection conn, AppLogger appLogger, int posTypDok, int pcmTypDok, boolean generalTexts) throws Exception {
        // Footer texts come from group TekstyDok_Stopka, or TekstyDok_Stopka_td_N when split by
        // document type. Any failure is logged and rethrown as a plain Exception.
        ResultMap resultMap = new ResultMap();
        try {
            String query = "";
            String prefix = "";
            ArrayList prms = DbUtil.newParams();

            if (generalTexts == true) {
                prefix = "";
                query = "select * from Konfig where ParGrupa = :dParGrupa order by ParNazwa";
                prms.add(DbUtil.param("dParGrupa", "TekstyDok_Stopka"));
            } else {
                query = "select * from Konfig where ParGrupa = :dParGrupa order by ParNazwa";
                prefix = "_td_" + pcmTypDok;
                prms.add(DbUtil.param("dParGrupa", "TekstyDok_Stopka" + prefix));
            }

            JsonArray jStopka = new JsonArray(JsonType.STRING);

            ResultCursor rs = DbUtil.query(conn, query, prms, (QueryOptions) null, false);

            while (rs.next()) {
                DataRecord record = rs.getRecord();
                if (record.hasField("ParNazwa")) {
                    // Rows whose name starts with Tekst go into Teksty in ParNazwa order. Opis and
                    // KSeF match ignoring case, and other names are ignored.
                    if (record.getString("ParNazwa").startsWith("Tekst")) {
                        jStopka.add(record.getString("ParWartosc"));
                    } else if (record.getString("ParNazwa").equalsIgnoreCase("Opis")) {
                        resultMap.put("Opis", record.getString("ParWartosc"));
                    } else if (record.getString("ParNazwa").equalsIgnoreCase("KSeF")) {
                        resultMap.put("KSeF", record.getString("ParWartosc"));
                    }
                }
            }
            rs.close();

            // PodzialWgTypDok is true when the texts were read per document type.
            resultMap.put("PodzialWgTypDok", Boolean.valueOf(!generalTexts));
            resultMap.put("PosTypDok", Integer.valueOf(posTypDok));
            resultMap.put("PcmTypDok", Integer.valueOf(pcmTypDok));
            resultMap.put("Teksty", jStopka);

            return resultMap;
        } catch (Throwable ex) {
            appLogger.log(Level.SEVERE, "[TPcmDbLibKonfig:readStopkaDok] " + ex.getMessage(), ex);
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Uses the same lookup as readDocComment and turns the suffix into a code. A suffix from 1 to
     * 10 maps to 70 plus the suffix, e.g. 'TekstyDok_Tekst4' gives 74. No matching row, a suffix
     * outside 1..10, or any failure gives null.
     */
    public static Integer readCommentTypeCode(DbConnection conn, AppLogger appLogger, int pcmTypDok, boolean generalTexts) {
        try {
            StringBuilder sbSql = new StringBuilder("");
            ArrayList prms = DbUtil.newParams();

            // Jezeli false znaczy ze pobieranie dokumentowana podzial na typy dokumentow posiadajacych komentarz
            if (generalTexts == true) {
                // generalne teksty jako komentarze do dokumentu
                sbSql.append("SELECT ParGrupa, ParWartosc\n");
                sbSql.append("FROM Konfig\n");
                sbSql.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst_' OR ParGrupa LIKE 'TekstyDok_Tekst__')\n");
                sbSql.append("AND ParNazwa LIKE 'Opis'\n");
                sbSql.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            } else // Mamy 1,2 lub 3 - definiujac pobieranie komentarzy do konkretnego typu dokumentu
            {
                sbSql.append("SELECT ParGrupa, ParWartosc\n");
                sbSql.append("FROM Konfig\n");
                sbSql.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst__td_" + pcmTypDok + "' OR ParGrupa LIKE 'TekstyDok_Tekst___td_" + pcmTypDok + "')\n");
                sbSql.append("AND ParNazwa LIKE 'Opis'\n");
                sbSql.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            }

            DataRecord config = DbUtil.queryRecord(conn, sbSql.toString(), prms, null, false);
            // Jezeli konfiguracja nie zwroci wartosc znaczy ze dany typ dokumentu
            // nie posiada komentarza przeto addycja pustej wartosci
            if (config == null) {
                return null;
            }

            String typDok = "";

            // Wyciagamy z grupy wirtualnej id typu dokumentu
            String group = config.getString("ParGrupa");

            if (generalTexts) {

                typDok = group.replace("TekstyDok_Tekst", "");
            } else {

                typDok = group.replace("TekstyDok_Tekst", "").replace("_td_" + pcmTypDok, "");
            }

            // A non-numeric suffix makes Integer.valueOf throw NumberFormatException, which the
            // catch below turns into null.
            switch (Integer.valueOf(typDok)) {
                case 1:
                    return 71;
                case 2:
                    return 72;
                case 3:
                    return 73;
                case 4:
                    return 74;
                case 5:
                    return 75;
                case 6:
                    return 76;
                case 7:
                    return 77;
                case 8:
                    return 78;
                case 9:
                    return 79;
                case 10:
                    return 80;
                default:
                    return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Zwraca teksty dokumentu z grupy TekstyDok_Tekst1
     *
     * @param conn            Sesja bazodanowa
     * @param closeConnection Czy zamykac po pobraniu danych
     * @return Dokument z wartościami
     */
    public static DataRecord readTextGroup1(DbConnection conn, boolean closeConnection) {
        // Number is 1 and Description holds the non-null Tekst% values of group TekstyDok_Tekst1.
        // A DbException is swallowed and leaves the result null.
        DataRecord dane = null;
        try {
            dane = DataSourceFactory.queryMapped(conn, textsByDocTypeQuery(1), DataSourceFactory.newParams(), new TekstyRowMapper(), "", closeConnection);
        } catch (DbException ex) {
        }
        return dane;
    }

    /**
     * Zwraca teksty dokumentu z grupy TekstyDok_Tekst2
     *
     * @param conn            Sesja bazodanowa
     * @param closeConnection Czy zamykac po pobraniu danych
     * @return Dokument z wartościami
     */
    public static DataRecord readTextGroup2(DbConnection conn, boolean closeConnection) {
        DataRecord dane = null;
        try {
            dane = DataSourceFactory.queryMapped(conn, textsByDocTypeQuery(2), DataSourceFactory.newParams(), new TekstyRowMapper(), "", closeConnection);
        } catch (DbException ex) {
        }
        return dane;
    }

    /**
     * Zwraca teksty dokumentu z grupy TekstyDok_Tekst3
     *
     * @param conn            Sesja bazodanowa
     * @param closeConnection Czy zamykac po pobraniu danych
     * @return Dokument z wartościami
     */
    public static DataRecord readTextGroup3(DbConnection conn, boolean closeConnection) {
        DataRecord dane = null;
        try {
            dane = DataSourceFactory.queryMapped(conn, textsByDocTypeQuery(3), DataSourceFactory.newParams(), new TekstyRowMapper(), "", closeConnection);
        } catch (DbException ex) {
        }
        return dane;
    }

    /**
     * Zwraca teksty dokumentu z grupy TekstyDok_Tekst4
     *
     * @param conn            Sesja bazodanowa
     * @param closeConnection Czy zamykac po pobraniu danych
     * @return Dokument z wartościami
     */
    public static DataRecord readTextGroup4(DbConnection conn, boolean closeConnection) {
        DataRecord dane = null;
        try {
            dane = DataSourceFactory.queryMapped(conn, textsByDocTypeQuery(4), DataSourceFactory.newParams(), new TekstyRowMapper(), "", closeConnection);
        } catch (DbException ex) {
        }
        return dane;
    }

    /**
     * Zwraca teksty dokumentu z grupy TekstyDok_Tekst5
     *
     * @param conn            Sesja bazodanowa
     * @param closeConnection Czy zamykac po pobraniu danych
     * @return Dokument z wartościami
     */
    public static DataRecord readTextGroup5(DbConnection conn, boolean closeConnection) {
        DataRecord dane = null;
        try {
            dane = DataSourceFactory.queryMapped(conn, textsByDocTypeQuery(5), DataSourceFactory.newParams(), new TekstyRowMapper(), "", closeConnection);
        } catch (DbException ex) {
        }
        return dane;
    }

    /**
     * Zwraca teksty dokumentu z grupy TekstyDok_Tekst6
     *
     * @param conn            Sesja bazodanowa
     * @param closeConnection Czy zamykac po pobraniu danych
     * @return Dokument z wartościami
     */
    public static DataRecord readTextGroup6(DbConnection conn, boolean closeConnection) {
        DataRecord dane = null;
        try {
            dane = DataSourceFactory.queryMapped(conn, textsByDocTypeQuery(6), DataSourceFactory.newParams(), new TekstyRowMapper(), "", closeConnection);
        } catch (DbException ex) {
        }
        return dane;
    }


    /**
     * Zaladuj definicje rabatow
     *
     * @param conn            Source connection
     * @param closeConnection Whether to close connection
     * @return Result
     * @throws unnamed.DbException on database error
     */
    public static ResultCursor loadDiscounts(DbConnection conn, boolean closeConnection) throws DbException {
        // Used when the parameter is missing or its read throws JsonException. "0" selects cash
        // discounts.
        String loyal = "0";

        try {
            // Passes false so the connection stays open for the discount query below. A duplicate
            // RegulyRabatowe row raises DbException, which is not caught here.
            loyal = getParamValue("Inne", "RegulyRabatowe", conn, false);
        } catch (JsonException e) {
            e.printStackTrace();
        }

        if (loyal == null) {
            loyal = "0";
        }
        // Only the exact value "1" selects loyalty discounts.
        boolean isLoyal = (loyal.equals("1"));
        // Discount Type: Loyal or Cash
        if (isLoyal) {
            String paramName = "RabatyLojalnosciowe";
            ArrayList prms = DataSourceFactory.newParams();
            prms.add(DataSourceFactory.param(1, paramName));
            // Loyalty discounts read only names starting with TypKarty from group
            // RabatyLojalnosciowe. Cash discounts read the whole RabatyKasowe group.
            return DataSourceFactory.query(conn, cardTypeQuery(), prms, new LoyaltyDiscountRowMapper(isLoyal), closeConnection);
        } else {
            String paramName = "RabatyKasowe";
            ArrayList prms = DataSourceFactory.newParams();
            prms.add(DataSourceFactory.param(1, paramName));
            return DataSourceFactory.query(conn, selectByGroupQuery(), prms, new CashDiscountRowMapper(isLoyal), closeConnection);
        }
    }

    /**
     * @param conn            Connection
     * @param discounts       Lista rabatow
     * @param closeConnection Local close
     * @throws unnamed.DbException
     */
    public static void saveDiscounts(DbConnection conn, DataRecordList discounts, boolean closeConnection) throws DbException {
        // Every level is saved without closing the shared connection. The finally block closes it
        // once when requested. Any failure stops the loop and is rethrown as DbException.
        try {
            for (int i = 0; i < discounts.size(); i++) {
                DataRecord dr = (DataRecord) discounts.get(i);
                ConfigReader konfig = new ConfigReader();
                konfig.setGroup("RabatyKasowe");
                int level = dr.getInteger("LevelNumber");
                // Only levels 0 to 9 are stored, matching names Poziom0 to Poziom9. Other level
                // numbers are skipped without error.
                if (level < 0 || level > 9) {
                    continue;
                }
                konfig.setName("Poziom" + level);  //Poziom0,Poziom1,Poziom2 ... Poziom9
                // movePoint(-2) divides by 100, so a DiscountValue of 15 becomes 0.15 before
                // format(6).
                konfig.setValue(Money.valueOf(dr.getNumber("DiscountValue")).movePoint(-2).format(6));
                konfig.save(true, conn, false);
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }

    /**
     * Pobierz Konfiguracje po nazwie grupy
     *
     * @param parGrupa        Nazwa grupy
     * @param conn            Polaczenie
     * @param closeConnection Local close
     * @return
     */
    public static ResultCursor loadConfigByGroup(String parGrupa, DbConnection conn, boolean closeConnection) {
        ArrayList prms = DbUtil.newParams();
        prms.add(DbUtil.param("parGrupa", parGrupa));
        // Names come back in descending order because selectAllQuery is called with false.
        return DbUtil.query(conn, selectAllQuery(false), prms, new ParamRowMapper(), closeConnection);
    }


    /**
     * Pobierz wszystkie formaty kart lojalnościowych
     *
     * @param connection      Connection
     * @param closeConnection Local close
     * @return Result
     * @throws unnamed.DbException if error
     */
    public static DataRecordList loadCardFormats(DbConnection connection, boolean closeConnection) throws DbException {
        try {
            ArrayList prms = DataSourceFactory.newParams();
            prms.add(DataSourceFactory.param(1, cardFormatParamName));
            // This STRUCT array is returned as the DataRecordList, with one element per stored
            // card format.
            JsonArray ar = new JsonArray(JsonType.STRUCT);
            // The query itself never closes the connection. Closing happens once, in finally.
            ResultCursor rs = DataSourceFactory.query(connection, selectByGroupQuery(), prms, new CardFormatRowMapper(), false);
            while (rs.next()) {
                DataRecord record = rs.getRecord();
                ar.add(record);
            }
            rs.close();
            return ar;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    /**
     * Pobierz kolejne ID formatu
     *
     * @param connection Connection
     * @return Next id
     * @throws Exception if error
     */
    private static int nextCardFormatId(DbConnection connection) throws Exception {
        // Returned only when every ID from 1 to 999 is already taken.
        int result = -1;
        try {
            DataRecordList list = loadCardFormats(connection, false);
            // The set keeps record IDs
            HashSet<String> set = new HashSet<String>();
            for (int i = 0; i < list.size(); i++) {
                DataRecord dr = (DataRecord) list.get(i);
                set.add(dr.getString("CardFormatExtId"));
            }
            // See the first free number
            for (int i = 1; i < 1000; i++) {
                if (!set.contains(Integer.toString(i))) {
                    return i;
                    // Found free ID
                }
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Zapisz format karty lojalnosciowej
     *
     * @param format          Karta lojalnosciowa
     * @param conn            Connection
     * @param closeConnection Local close
     * @return Result contains the ID
     * @throws unnamed.DbException if error
     */
    public static DataRecord saveCardFormat(DbConnection conn, DataRecord format, boolean closeConnection) throws DbException {
        try {
            // Find the unique card format ID
            int nextId = nextCardFormatId(conn);
            // Store record in Konfig table
            ConfigReader konfig = new ConfigReader();
            konfig.setGroup(cardFormatParamName);
            konfig.setName(Integer.toString(nextId));
            konfig.setValue(buildCardFormatKey(format));
            // save keeps the connection open. It is closed only in finally, when closeConnection
            // is true.
            konfig.save(true, conn, false);
            ResultMap map = new ResultMap();
            // The new ID is returned as a string, the same form it is stored in ParNazwa.
            map.put("CardFormatExtId", konfig.getName());
            return map;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }

    /**
     * Zbuduj klucz wartosci #cardFormatParamName# dla Konfig
     *
     * @param format
     * @return Znak rozdzielony klucz
     */
    public static String buildCardFormatKey(DataRecord format) {
        // Builds fields A to H as letter:value pairs joined by '|', with none after H, e.g.
        // 'A:Gold|B:...|...|H:1'. Values go in unchanged, except Name, and CodeType is written as
        // a decimal integer.
        String result = "";
        // String parameters under 60 characters length
        String value = format.getString("Name");
        // Names longer than 60 characters keep only their first 59.
        if (value.length() > 60) {
            value = value.substring(0, 59);
        }

        // Card name
        result = result + "A:" + value + "|";
        // Card mask
        result = result + "B:" + format.getString("Mask") + "|";
        // Card code
        result = result + "C:" + format.getString("Code") + "|";
        // Discount
        result = result + "D:" + format.getString("Discount") + "|";
        // Card Prefix
        result = result + "E:" + format.getString("Prefix") + "|";
        // Date
        result = result + "F:" + format.getString("Date") + "|";
        // Code Type
        result = result + "G:" + format.getInteger("CodeType").toString() + "|";
        // Control
        result = result + "H:" + format.getString("Control");
        return result;
    }

    /**
     * Zaladuj komorke konfiguracji
     *
     * @param connection      Source connection
     * @param closeConnection Whether to close connection
     * @return Result
     * @throws unnamed.DbException if error
     */
    public static ResultCursor loadParamValues(String parGroupName, String parName, DbConnection connection, boolean closeConnection) throws DbException {
        // Returns a cursor over parwartosc for one group and name. Parameters 1 and 2 fill the two
        // placeholders in paramValueQuery in that order.
        try {
            ArrayList prms = DataSourceFactory.newParams();
            prms.add(DataSourceFactory.param(1, parGroupName));
            prms.add(DataSourceFactory.param(2, parName));
            return DataSourceFactory.query(connection, paramValueQuery(), prms, (QueryOptions) null, closeConnection);
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }

    /**
     * Pobierz parametr konfiguracji
     *
     * @param parGroupName Nazwa grupy
     * @param connection   SQL Source connection
     * @param parName      Nazwa parametru
     * @return Value
     * @throws DbException if error
     */
    public static String getParamValue(String parGroupName, String parName, DbConnection connection, boolean closeConnection) throws DbException {
        // Returns null when no row exists. More than one row raises DbException, and the cursor is
        // closed before that check.
        try {
            ArrayList prms = DataSourceFactory.newParams();
            prms.add(DataSourceFactory.param(1, parGroupName));
            prms.add(DataSourceFactory.param(2, parName));
            ResultCursor rs = DataSourceFactory.query(connection, paramValueQuery(), prms, (QueryOptions) null, closeConnection);
            int cnt = 0;
            String value = null;
            while (rs.next()) {
                cnt++;
                value = rs.getRecord().getString("parwartosc");
            }
            rs.close();
            if (cnt > 1) {
                throw new DbException("Zbyt duza ilość parametrów dla nazwy " + parName + " w grupie " + parGroupName);
            }
            return value;
        } finally {
            if (closeConnection) {
                connection.close();
            }
        }
    }


    /**
     * Wklej parametr do konfiguracji
     *
     * @param connection Connection
     * @param parGroup   Group name
     * @param parName    Param name
     * @param value      Value dla parametru
     * @param update     true - aktualizuj istniejacy parametr, false - dodaj nowy
     * @throws DbException Gdy wystapi blad
     */
    public static void insertParam(DbConnection connection, String parGroup, String parName, String value, boolean update) throws DbException {
        // With update true the row must already exist, otherwise nothing changes. With false a new
        // row is inserted.
        ArrayList prms = DbUtil.newParams();
        prms.add(DbUtil.param("ParGrupa", parGroup));
        prms.add(DbUtil.param("ParNazwa", parName));
        prms.add(DbUtil.param("ParWartosc", value));
        DbUtil.execute(connection, upsertQuery(update), prms, "", false);
    }

    /**
     * Wklej parametr do konfiguracji
     *
     * @param connection Connection
     * @param parGroup   Group name
     * @param parName    Param name
     * @param value      Value dla parametru
     * @throws unnamed.DbException if error
     */
    public static void upsertParam(DbConnection connection, String parGroup, String parName, String value) throws DbException {
        ArrayList prms = DbUtil.newParams();
        prms.add(DbUtil.param("ParGrupa", parGroup));
        prms.add(DbUtil.param("ParNazwa", parName));
        prms.add(DbUtil.param("ParWartosc", value));
        // Uses UPDATE when at least one row with this group and name exists, otherwise INSERT. The
        // existence check keeps the connection open.
        if (!loadParamValues(parGroup, parName, connection, false).next()) {
            DbUtil.execute(connection, upsertQuery(false), prms, "", false);
        } else {
            DbUtil.execute(connection, upsertQuery(true), prms, "", false);
        }
    }

    /**
     * Usuwa parametr do konfiguracji
     *
     * @param parGroupName Group name
     * @param parName      Param name
     * @param conn         Connection
     * @throws unnamed.DbException if error
     */
    public static void deleteParam(String parGroupName, String parName, DbConnection conn, boolean closeConnection) throws DbException {
        // Removes every row with this group and name. Nothing happens when none match.
        String sql = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";
        ArrayList prms = DbUtil.newParams();
        prms.add(DbUtil.param("ParGrupa", parGroupName));
        prms.add(DbUtil.param("ParNazwa", parName));
        DbUtil.execute(conn, sql, prms, "", closeConnection);
    }

    /**
     * Zwraca dane o kursie dla transakcji w EUR
     *
     * @param conn            Sesja baz danych
     * @param closeConnection Czy zamknac obiekt sesji baz danwych
     *                        po pobraniu
     * @return Obiekt rekordu zawierajacy informacje o kursie
     * @throws Exception Gdy wystapi blad
     */
    @SuppressWarnings("unchecked")
    public static DataRecord readCourseData(DbConnection conn, boolean closeConnection) throws Exception {
        // KursDostepny is 0 unless it is "1" and both KursEur_001 and AsId_001_000 exist. When it
        // is 1, KursyWgAsort_Eur lists each rate with its product IDs. Any failure, including a
        // non-numeric ID, is rethrown as a plain Exception.
        ResultMap resultCourse = new ResultMap();
        try {
            // Pobieram dane #kurs# Kurs dla asortymentow
            // #KursDostepny#
            // #KursEur_001#
            // #AsId_001_000#=17539240
            // #AsId_001_001#=;17532551;67520734;
            String query = "select * from Konfig where ParGrupa=:dParGrupa";
            ArrayList prms = DbUtil.newParams();
            prms.add(DbUtil.param("dParGrupa", "KursDlaAsortymentow"));

            ResultMap config = new ResultMap();
            ResultCursor rs = DbUtil.query(conn, query, prms, (QueryOptions) null, false);
            while (rs.next()) {
                DataRecord rc = (DataRecord) rs.getRecord();
                // A repeated ParNazwa keeps the last value read.
                config.put(rc.getString("ParNazwa"), rc.getString("ParWartosc"));
            }
            rs.close();

            if (!config.hasField("KursDostepny")
                    || !(config.getString("KursDostepny").equalsIgnoreCase("1") && config.hasField("KursEur_001") && config.hasField("AsId_001_000"))) {
                resultCourse.put("KursDostepny", Integer.valueOf(0));
            } else {
                resultCourse.put("KursDostepny", Integer.valueOf(1));
                JsonArray jKursy = new JsonArray(JsonType.STRUCT);
                // Sets are numbered from 001 without gaps. The loop stops at the first index whose
                // AsId_nnn_000 or KursEUR_nnn is missing or blank, so a missing 002 also hides 003
                // onward.
                for (int idx = 1;; ++idx) {
                    ResultMap kurs = null;
                    String key = "";
                    String asorty = "";


                    key = String.format("AsId_%03d_000", idx);
                    asorty = String.format("KursEUR_%03d", idx);
                    if (!config.hasField(key) || config.getString(key).trim().isEmpty()
                            || !config.hasField(asorty) || config.getString(asorty).trim().isEmpty()) {
                        break;
                    }

                    kurs = new ResultMap();
                    Money kursEur = Money.valueOf(config.getString(asorty));
                    kurs.put("Kurs", kursEur.getValue());
                    JsonArray jTab = new JsonArray(JsonType.INTEGER);
                    // Rows for one set run AsId_001_000, AsId_001_001 and so on, until the first
                    // missing or blank one.
                    for (int idx2 = 0;; ++idx2) {
                        key = String.format("AsId_%03d_%03d", idx, idx2);
                        if (!config.hasField(key) || config.getString(key).trim().isEmpty()) {
                            break;
                        }
                        // Values are split on ';' and empty pieces are skipped, e.g.
                        // ";17532551;67520734;" gives 17532551 and 67520734.
                        String[] list = config.getString(key).split("[;]");
                        for (int idx3 = 0; idx3 < list.length; ++idx3) {
                            if (list[idx3].trim().isEmpty()) {
                                continue;
                            }
                            jTab.add(Integer.valueOf(Integer.parseInt(list[idx3].trim())));
                        }
                    }

                    kurs.put("Asortymenty", jTab);
                    jKursy.add(kurs);
                }
                resultCourse.put("KursyWgAsort_Eur", jKursy);
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        return resultCourse;
    }
}
