package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.Shop;
import unnamed.ShopBank;
import unnamed.ShopCodeDefinition;
import unnamed.ShopBankAccount;
import unnamed.StoreContractor;
import unnamed.ShopComponentCodeDefinition;
import unnamed.ShopEvent;
import unnamed.ShopConsent;
import unnamed.ConsentState;
import unnamed.CodeGenerator;
import unnamed.KonfigDao;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.ResultMap;
import unnamed.DetailSet;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbConnectionInfo;
import unnamed.BankFeature;
import unnamed.CodeDefinitionFeature;
import unnamed.ReplicationSettings;
import unnamed.YesNoOption2;
import unnamed.BankAccountFeature;
import unnamed.Kontrahent;
import unnamed.FeeFeature;

/**
 * Serwis replikacji po stronie Centrali.
 */
public class ReplicationService {

    private HashMap accountsByKey = new HashMap();
    private boolean initialized = false;

    private int currentIndex = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = null;
    private int currentDay = -1;

    private Shop currentShop = null;
    private Kontrahent context2 = null;
    private ReplicationSettings settings = null;
    private CodeGenerator codeGenerator = null;

    private String ediImportDir = "";
    private DbConnectionInfo cancelToken = null;

    /**
     * The connection factory.
     */
    private ConnectionFactory connectionFactory = null;

    public DataRecord loadStanZgody(DateTimeValue timestamp, int ostKontrId, int ostZgId) throws DbException {
        int batchSize = 500;

        DbConnection con = null;
        try
        {
            con = connectionFactory.a();

            String query = "select * " +
                    " from StanZgody" +
                    " where Zmiana > :dZmiana and " +
                    "(KontrId > :dOstKontrId or (KontrId=:dOstKontrId1 and ZgId>:dOstZgId)) order by KontrId, ZgId";

            query = DbUtil.a(con, batchSize, query);
            Object params = DbUtil.a();
            ((ArrayList)params).add(DbUtil.a("dZmiana", timestamp.l()));
            ((ArrayList)params).add(DbUtil.a("dOstKontrId", ostKontrId));
            ((ArrayList)params).add(DbUtil.a("dOstKontrId1", ostKontrId));
            ((ArrayList)params).add(DbUtil.a("dOstZgId", ostZgId));

            ResultCursor resultCursor = DbUtil.a(con, query, (ArrayList)params, (QueryOptions)null, false);
            ResultMap resultRecord = new ResultMap();
            JsonArray stanyZgodItems = new JsonArray(JsonType.STRUCT);
            while (resultCursor.c()){
                DataRecord zgoda = resultCursor.b();
                stanyZgodItems.a(zgoda);
                if (stanyZgodItems.b() >= batchSize)
                {
                    break;
                }
            }
            resultCursor.a();
            boolean czyOstatnia = stanyZgodItems.b() < batchSize;
            resultRecord.a("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.a("StanZgody", stanyZgodItems);
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }

    public DataRecord loadDefinicjaKodu(DateTimeValue timestamp) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray defKoduItems = new JsonArray(JsonType.STRUCT);
        
        if (!CodeDefinitionFeature.a())
        {
            resultRecord.a("DefinicjaKodu", defKoduItems);
            return resultRecord;
        }

        try
        {
            con = connectionFactory.a();

            String query = "select * from DefinicjaKodu where Zmiana > :dZmiana order by DKId";
            String query2 = "select *  from SkladnikDefinicjiKodu where DKId in (select DKId from DefinicjaKodu where Zmiana > :dZmiana) order by DKId";
            Object params = DbUtil.a();
            ((ArrayList)params).add(DbUtil.a("dZmiana", timestamp.l()));

            String[] array = new String[] { "DKId" };
            DetailSet details = new DetailSet();
            details.a(array);
            DbConnection con2 = connectionFactory.a();
            details.a("SkladnikDefinicjiKodu", DbUtil.a(con2, query2, (ArrayList)params, (QueryOptions)null, true));

            ResultCursor resultCursor = DbUtil.a(con, query, (ArrayList)params, details, false);
            while (resultCursor.c()){
                DataRecord defKodu = resultCursor.b();
                defKoduItems.a(defKodu);
            }
            resultCursor.a();
            resultRecord.a("DefinicjaKodu", defKoduItems);
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }
    public void saveDefinicjaKodu(int shopId, DataRecord defKodu) throws Exception {
        if (!ShopCodeDefinition.a())
            return;
        DbConnection dbCon = this.connectionFactory.a();
        try
        {
            Integer sklepIdInt = getOptionalId(defKodu, "SklepId");
            int sklepId = shopId;
            if ((sklepIdInt != null) && (this.shopMap != null)) {
                Shop sklep = getStore(sklepIdInt.intValue());
                sklepId = sklep.b().intValue();
            }

            DataRecordList skladniki = defKodu.j("SkladnikDefinicjiKodu");
            ShopCodeDefinition definicjaKodu = new ShopCodeDefinition(defKodu);
            definicjaKodu.a(Integer.valueOf(sklepId));
            definicjaKodu.b(Integer.valueOf(DbValues.a(defKodu.b("DKId"))));
            if ((defKodu.l("CentrDKId")) && (defKodu.b("CentrDKId") != null))
                definicjaKodu.c(Integer.valueOf(DbValues.a(defKodu.b("CentrDKId"))));
            else {
                definicjaKodu.c(null);
            }
            HashMap skladnikMapa = new HashMap();
            if (definicjaKodu.c() != null) {
                ShopCodeDefinition bDefKodu = ShopCodeDefinition.a(dbCon, definicjaKodu.b().intValue(), definicjaKodu.c().intValue(), false);
                if (bDefKodu != null) {
                    definicjaKodu.c(bDefKodu.d());
                    skladnikMapa = ShopComponentCodeDefinition.a(dbCon, bDefKodu.b().intValue(), bDefKodu.c().intValue(), false);
                }
            }

            dbCon.c();

            definicjaKodu.a(true, dbCon, false);

            for (int ii = 0; ii < skladniki.b(); ii++) {
                DataRecord skladnikDoKodu = (DataRecord)skladniki.a(ii);
                ShopComponentCodeDefinition skladnik = new ShopComponentCodeDefinition(skladnikDoKodu);
                skladnik.a(Integer.valueOf(sklepId));
                skladnik.b(definicjaKodu.c());
                skladnik.a(true, dbCon, false);
                skladnikMapa.remove(Integer.toString(skladnik.c()));
            }

            // Składniki, których nie ma już w przesłanej definicji
            Iterator idsIt = skladnikMapa.keySet().iterator();
            while (idsIt.hasNext()) {
                String skId = (String)idsIt.next();
                ShopComponentCodeDefinition skladnik = (ShopComponentCodeDefinition)skladnikMapa.get(skId);
                ShopComponentCodeDefinition.a(dbCon, skladnik.a().intValue(), skladnik.b().intValue(), skladnik.c(), false);
            }

            dbCon.e();
        }
        catch (Throwable e) {
            if (dbCon.h()) {
                dbCon.f();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.b();
        }
    }


    public void saveShopEvents(int sklepId, DataRecordList zdarzenia) throws Exception {
        if (!ShopEvent.a())
            return;

        DbConnection dbCon = this.connectionFactory.a();
        try
        {
            dbCon.c();

            for (int ii = 0; ii < zdarzenia.b(); ii++) {
                DataRecord zdarzenieRekord = (DataRecord)zdarzenia.a(ii);
                ShopEvent zdarzenie = new ShopEvent(zdarzenieRekord);
                zdarzenie.a(Integer.valueOf(sklepId));
                zdarzenie.b(Integer.valueOf(DbValues.a(zdarzenieRekord.b("KontrId"))));
                if (zdarzenieRekord.b("TypOsId") == null)
                    zdarzenie.c(null);
                else
                    zdarzenie.c(Integer.valueOf(DbValues.a(zdarzenieRekord.b("TypOsId"))));
                if (zdarzenieRekord.b("ZgId") == null)
                    zdarzenie.d(null);
                else {
                    zdarzenie.d(Integer.valueOf(DbValues.a(zdarzenieRekord.b("ZgId"))));
                }
                zdarzenie.a(true, dbCon, false);

                if (zdarzenie.e() == null)
                    continue;
                ShopConsent zgoda = ShopConsent.a(dbCon, zdarzenie.b().intValue(), zdarzenie.e().intValue(), false);
                StoreContractor sklepKontr = StoreContractor.b(dbCon, zdarzenie.b(), zdarzenie.c(), false);
                if ((zgoda.d() == null) || (sklepKontr.k() == null) || (!ConsentState.a(dbCon, sklepKontr.k().intValue(), zgoda.d().intValue(), zdarzenie.d(), false)))
                    continue;
                ConsentState stanZgody = new ConsentState();
                stanZgody.a(sklepKontr.k());
                stanZgody.b(zgoda.d());
                stanZgody.c(zdarzenie.f());
                stanZgody.a(zdarzenie.d());
                stanZgody.b(zdarzenie.g());
                stanZgody.a(true, dbCon, false);
            }

            dbCon.e();
        }
        catch (Throwable e) {
            if (dbCon.h()) {
                dbCon.f();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.b();
        }
    }

    public void saveBanks(int sklepId, DataRecordList banki) throws Exception {
        if (!ShopBank.a())
            return;
        DbConnection dbCon = this.connectionFactory.a();
        try
        {
            dbCon.c();

            for (int ii = 0; ii < banki.b(); ii++) {
                DataRecord bankRekord = (DataRecord)banki.a(ii);
                ShopBank bank = new ShopBank(bankRekord);
                int bankSklepId = sklepId;
                Integer sklepIdInt = getOptionalId(bankRekord, "SklepId");
                if ((sklepIdInt != null) && (this.shopMap != null)) {
                    Shop sklep = getStore(sklepIdInt.intValue());
                    bankSklepId = sklep.b().intValue();
                }

                bank.a(Integer.valueOf(bankSklepId));
                bank.b(Integer.valueOf(DbValues.a(bankRekord.b("BankId"))));
                if ((bankRekord.l("CentrBankId")) && (bankRekord.b("CentrBankId") != null))
                    bank.c(DbValues.a(bankRekord.b("CentrBankId")));
                else {
                    bank.c(null);
                }
                bank.a(true, dbCon, false);
            }
            dbCon.e();
        }
        catch (Throwable e) {
            if (dbCon.h()) {
                dbCon.f();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.b();
        }
    }

    public void saveKontaBankowe(int sklepId, DataRecordList kontaBankowe) throws Exception {
        if (!ShopBankAccount.a())
            return;
        DbConnection dbCon = this.connectionFactory.a();
        try
        {
            dbCon.c();

            for (int ii = 0; ii < kontaBankowe.b(); ii++) {
                DataRecord sklKBRekord = (DataRecord)kontaBankowe.a(ii);
                ShopBankAccount sklKB= new ShopBankAccount(sklKBRekord);
                Integer sklepIdInt = getOptionalId(sklKBRekord, "SklepId");
                if ((sklepIdInt != null) && (this.shopMap != null)){
                    Shop sklep = getStore(sklepIdInt.intValue());
                    sklepId = sklep.b().intValue();
                }

                sklKB.a(Integer.valueOf(sklepId));
                sklKB.b(Integer.valueOf(DbValues.a(sklKBRekord.b("KBId"))));
                sklKB.c(DbValues.a(sklKBRekord.b("BankId")));
                sklKB.d(DbValues.a(sklKBRekord.b("WalId")));
                sklKB.e(null);
                if (sklKBRekord.b("PowKBId") != null)
                    sklKB.e(DbValues.a(sklKBRekord.b("PowKBId")));
                sklKB.h(null);
                if (sklKBRekord.m("KBIdOplat"))
                    sklKB.h(DbValues.a(sklKBRekord.b("KBIdOplat")));
                sklKB.f(null);
                if (sklKBRekord.b("MagId") != null)
                    sklKB.f(DbValues.a(sklKBRekord.b("MagId")));
                if ((sklKBRekord.l("CentrKBId")) && (sklKBRekord.b("CentrKBId") != null))
                    sklKB.g(DbValues.a(sklKBRekord.b("CentrKBId")));
                else {
                    sklKB.g(null);
                }
                sklKB.a(true, dbCon, false);
            }
            dbCon.e();
        }
        catch (Throwable e)
        {
            if (dbCon.h()) {
                dbCon.f();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.b();
        }
    }

    public DataRecord loadBanks(DateTimeValue timestamp, int ostBankId) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray bankItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 100;

        if (!BankFeature.a())
        {
            resultRecord.a("CzyOstatnia", Boolean.valueOf(true));
            resultRecord.a("Bank", bankItems);
            resultRecord.a("OstBankId", Integer.valueOf(-1));
            return resultRecord;
        }

        try
        {
            con = connectionFactory.a();

            String query = "select * from Bank where Zmiana > :dZmiana and BankId > :dBankId order by BankId";
            Object params = DbUtil.a();
            ((ArrayList)params).add(DbUtil.a("dZmiana", timestamp.l()));
            ((ArrayList)params).add(DbUtil.a("dBankId", ostBankId));

            int top1BankId = ostBankId;
            ResultCursor resultCursor = DbUtil.a(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.c()) {
                DataRecord bankItem = resultCursor.b();
                bankItems.a(bankItem);
                top1BankId = DbValues.a(bankItem.b("BankId"));
                if (bankItems.b() >= batchSize) {
                    break;
                }
            }
            resultCursor.a();
            boolean czyOstatnia = bankItems.b() < batchSize;
            resultRecord.a("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.a("Bank", bankItems);
            resultRecord.a("OstBankId", Integer.valueOf(top1BankId));
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }

    public DataRecord loadKontaBankowe(DateTimeValue timestamp, int ostKBId) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray kontoBankowaItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 100;

        if (!BankAccountFeature.a()){
            resultRecord.a("CzyOstatnia", Boolean.valueOf(true));
            resultRecord.a("KontoBankowe", kontoBankowaItems);
            resultRecord.a("OstKBId", Integer.valueOf(-1));
            return resultRecord;
        }

        try
        {
            con = connectionFactory.a();

            String query = "select KontoBankowe.*, Waluta.Kod as KbKodWaluty from KontoBankowe join Waluta on (Waluta.WalId=KontoBankowe.WalId) where KontoBankowe.Zmiana > :dZmiana and KBId > :dKBId ";
            if (settings.L() == YesNoOption2.Nie)
                query = query + " and Waluta.znaczenie%2=1 ";
            query = query + " order by KBId";

            Object params = DbUtil.a();
            ((ArrayList)params).add(DbUtil.a("dZmiana", timestamp.l()));
            ((ArrayList)params).add(DbUtil.a("dKBId", ostKBId));

            int top1KBId = ostKBId;
            ResultCursor resultCursor = DbUtil.a(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.c()) {
                DataRecord kontoBankowaItem = resultCursor.b();
                kontoBankowaItems.a(kontoBankowaItem);
                top1KBId = DbValues.a(kontoBankowaItem.b("KBId"));
                if (kontoBankowaItems.b() >= batchSize) {
                    break;
                }
            }
            resultCursor.a();
            boolean czyOstatnia = kontoBankowaItems.b() < batchSize;
            resultRecord.a("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.a("KontoBankowe", kontoBankowaItems);
            resultRecord.a("OstKBId", Integer.valueOf(top1KBId));
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }

    public DataRecord loadOplaty(DateTimeValue timestamp, int ostOplataId) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray oplataItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 100;

        if (!FeeFeature.a())
        {
            resultRecord.a("CzyOstatnia", Boolean.valueOf(true));
            resultRecord.a("Oplata", oplataItems);
            resultRecord.a("OstOplataId", Integer.valueOf(-1));
            return resultRecord;
        }

        try
        {
            con = connectionFactory.a();

            String query = "select * from Oplata where Zmiana > :dZmiana and OplataId > :dOplataId order by OplataId";
            Object params = DbUtil.a();
            ((ArrayList)params).add(DbUtil.a("dZmiana", timestamp));
            ((ArrayList)params).add(DbUtil.a("dOplataId", ostOplataId));

            int top1OplataId = ostOplataId;
            ResultCursor resultCursor = DbUtil.a(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.c()) {
                DataRecord oplataItem = resultCursor.b();
                oplataItems.a(oplataItem);
                top1OplataId = DbValues.a(oplataItem.b("OplataId"));
                if (oplataItems.b() >= batchSize) {
                    break;
                }
            }
            resultCursor.a();
            boolean czyOstatnia = oplataItems.b() < batchSize;
            resultRecord.a("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.a("Oplata", oplataItems);
            resultRecord.a("OstOplataId", Integer.valueOf(top1OplataId));
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }


    public DataRecord loadKodyPKD(DateTimeValue timestamp, String bookmark) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray kodPKDItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 500;
        try
        {
            con = connectionFactory.a();

            String stampKeyPrefix = "Dane";
            String stampKey = stampKeyPrefix + "_KodyPKD";
            String stampValue = KonfigDao.b(stampKey, "Zmiana", con, false);
            if (stampValue != null){
                try{
                    DateTimeValue savedStamp = DateUtils.a("yyyyMMddHHmmssSSS", stampValue);
                    // Kody PKD nie zmieniły się od podanego znacznika czasu
                    if (savedStamp.a(timestamp) <= 0)
                    {
                        resultRecord.a("CzyOstatnia", Boolean.valueOf(true));
                        resultRecord.a("KodyPKD", kodPKDItems);
                        resultRecord.a("OstKod", "");
                        return resultRecord;
                    }
                }catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }

            String query = "select * from Konfig where ParGrupa = :dParGrupa";
            if (!bookmark.isEmpty()){
                query = query + " and ParNazwa > :dParNazwa";
            }
            query = query + " order by ParNazwa";

            Object params = DbUtil.a();
            ((ArrayList)params).add(DbUtil.a("dParGrupa", stampKey));
            ((ArrayList)params).add(DbUtil.a("dParNazwa", bookmark));

            String top1Bookmark = bookmark;
            ResultCursor resultCursor = DbUtil.a(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.c()) {
                DataRecord kodPKDItem = resultCursor.b();
                kodPKDItems.a(kodPKDItem);
                top1Bookmark = kodPKDItem.h("ParNazwa");
                if (kodPKDItems.b() >=  batchSize){
                    break;
                }
            }
            resultCursor.a();

            boolean czyOstatnia = kodPKDItems.b() < batchSize;
            resultRecord.a("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.a("KodyPKD", kodPKDItems);
            resultRecord.a("OstKod", top1Bookmark);
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }

    public void saveKodyPKD(int sklepId, DataRecord defKodDataRecord) throws DbException {
        DbConnection con = null;
        try
        {
            Integer sklepIdInt = getOptionalId(defKodDataRecord, "SklepId");
            if ((sklepIdInt != null) && (this.shopMap != null)) {
                getStore(sklepIdInt.intValue()).b().intValue();
            }

            boolean doUpdateStamp = false;
            DataRecordList kodyPKD = defKodDataRecord.j("KodyPKD");
            con = connectionFactory.a();
            con.d();

            for (int i = 0; i < kodyPKD.b(); i++) {
                DataRecord currentElm = (DataRecord)kodyPKD.a(i);
                String nazwa = currentElm.h("ParNazwa");
                String wartosc = currentElm.h("ParWartosc");
                String currentWartosc = KonfigDao.b("Dane_KodyPKD", nazwa, con, false);
                if (currentWartosc == null){
                    KonfigDao.a(con, "Dane_KodyPKD", nazwa, wartosc);
                    doUpdateStamp = true;
                }
            }

            if (doUpdateStamp)
            {
                DateTimeValue stamp = DateUtils.a();
                String query = "select getdate() as teraz";
                DataRecord result = DbUtil.b(con, query, DbUtil.a(), null, false);
                if (result.m("teraz")) {
                    stamp = DateUtils.a(result.e("teraz"));
                }
                KonfigDao.a(con, "Dane_KodyPKD", "Zmiana", stamp.a("yyyyMMddHHmmssSSS"));
            }

            con.e();
        }
        catch (Throwable e){
            if (con != null && con.h())
                con.g();
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.b();
        }
    }
}
