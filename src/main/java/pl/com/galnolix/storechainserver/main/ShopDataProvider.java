/*
 * Serves shop, cash-desk and warehouse data from a DocumentService, and one connection setting
 * from a ReplicationService. The constructor keeps its own duplicate of the database service and,
 * when given, a copy of the replicator, so copy() yields a provider with separate instances. Each
 * database method follows the same sequence: resetSession, walk a cursor into ResultMap or
 * DataRecord results, close the cursor, setFiscalPrint(true), then releaseSession. When db is
 * null, the list methods return empty results and getServerTime falls back to the local clock.
 */
package pl.com.galnolix.storechainserver.main;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.pcm72.pcmrepl.ReplicationService;
import unnamed.CipherException;
import unnamed.DataProvider;
import unnamed.DataRecord;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbException;
import unnamed.DbValues;
import unnamed.DictionaryLookup;
import unnamed.DocumentService;
import unnamed.InvalidTimeException;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.ShopInfo;

class ShopDataProvider implements DataProvider {

    private DictionaryLookup settings = null;
    private DocumentService db = null;
    private ReplicationService replicator = null;

    ShopDataProvider(
            DocumentService db,
            ReplicationService replicator,
            DictionaryLookup settings) {
        this.settings = settings;
        // db.duplicate() is called without a null check, so a null db argument throws here. A null
        // replicator is allowed and leaves the field null.
        this.db = db.duplicate();
        if ( replicator != null ) {
            this.replicator = replicator.copy();
        }
    }

    @Override
    public DataProvider copy() {
        // Passes this provider's instances, which the constructor duplicates and copies again for
        // the new provider.
        return new ShopDataProvider(db, replicator, settings);
    }

    @Override
    public ArrayList getCashDesks(DateTimeValue date, boolean useApi) throws DbException, InvalidTimeException {
        ArrayList retval = new ArrayList();
        if (db != null) {
            db.resetSession();
            ResultCursor cur = db.getDefaultData();
            while (cur.next()) {
                ShopInfo info = new ShopInfo();
                DataRecord rec = cur.getRecord();
                Integer kasaId = rec.getInteger("KasaId");
                int magId = rec.getInteger("magid");
                ArrayList keys = new ArrayList();
                keys.add("Pos7_TypAplikacji");
                keys.add("Pos7_NumerWersji");
                keys.add("Pos7_OstatniaPrawidlowaKomunikacja");
                HashMap params = db.loadKasaParams(kasaId, keys);
                if (params.get("Pos7_TypAplikacji") != null) {
                    info.setAppType((String) params.get("Pos7_TypAplikacji"));
                }
                if (params.get("Pos7_NumerWersji") != null) {
                    info.setVersion((String) params.get("Pos7_NumerWersji"));
                }
                if (params.get("Pos7_OstatniaPrawidlowaKomunikacja") != null) {
                    info.setLastCommunication(DateUtils.parse("dd.MM.yyyy HH:mm:ss", (String) params.get("Pos7_OstatniaPrawidlowaKomunikacja")));
                }
                DataRecord magRecord = db.loadMagazynForKasa(kasaId, magId);
                info.setCashDeskEntry(settings.lookup(kasaId));
                info.setWarehouseName(magRecord.getString("magazynnazwa"));
                info.setWarehouseId(magId);
                info.setNumber(rec.getInteger("Numer"));
                info.setName(rec.getString("nazwa"));
                info.setType(rec.getString("typ"));
                retval.add(info);
            }
            cur.close();
            // Runs after the cursor is closed and before the session is released, the same order
            // used by every database method here.
            db.setFiscalPrint(true);
            db.releaseSession();
        }
        return retval;
    }

    @Override
    public ArrayList getAllShopRecords() throws DbException {
        ArrayList retval = new ArrayList();
        if (db != null) {
            db.resetSession();
            ResultCursor cur = db.getStoreGroups();
            while (cur.next()) {
                retval.add(cur.getRecord());
            }
            if (cur != null) {
                cur.close();
            }
            db.setFiscalPrint(true);
            db.releaseSession();
        }
        return retval;
    }

    @Override
    public ArrayList getShopInfos(DateTimeValue date, boolean useApi) throws DbException {
        ArrayList retval = new ArrayList();
        if (db != null) {
            db.resetSession();
            ResultCursor cur = db.getTransactions(DateUtils.fromMillis(0L), useApi);
            while (cur.next()) {
                ResultMap shopInfo = new ResultMap();
                DataRecord rec = cur.getRecord();
                shopInfo.put("Name", rec.getString("Nazwa"));
                shopInfo.put("City", rec.getString("Miasto"));
                shopInfo.put("Street", rec.getString("Ulica"));
                shopInfo.put("NIP", rec.getString("Nip"));
                shopInfo.put("BankName", rec.getString("bank"));
                shopInfo.put("BankAccount", rec.getString("konto"));
                shopInfo.put("ZIPCode", rec.getString("kod"));
                shopInfo.put("PhoneNumber", rec.getString("Telefon"));
                shopInfo.put("Number", rec.getInteger("NrSklepu"));
                shopInfo.put("Rola", rec.getInteger("Rola"));
                shopInfo.put("Fax", rec.getString("Fax"));
                shopInfo.put("Email", rec.getString("Email"));
                shopInfo.put("Poczta", rec.getString("Poczta"));
                shopInfo.put("Apartment", rec.getString("NrLokalu"));
                shopInfo.put("House", rec.getString("NrDomu"));
                shopInfo.put("Gmina", rec.getString("Gmina"));
                shopInfo.put("Powiat", rec.getString("Powiat"));
                shopInfo.put("Wojewodztwo", rec.getString("Wojewodztwo"));

                ResultMap o = new ResultMap();
                o.put("Skrot", rec.getString("Skrot"));
                o.put("SklepId", rec.getInteger("sklepid"));
                o.put("MagId", rec.getInteger("MagId"));
                o.put("MagazynNazwa", rec.getString("MagazynNazwa"));
                o.put("ShopInfo", shopInfo);
                retval.add(o);
            }
            if (cur != null) {
                cur.close();
            }
            db.setFiscalPrint(true);
            db.releaseSession();
        }
        return retval;
    }

    @Override
    public ResultCursor getShopTable(DateTimeValue date, boolean useApi) throws DbException {
        ArrayList retval = new ArrayList();
        if (db != null) {
            db.resetSession();
            ResultCursor cur = db.getTransactions(date, useApi);
            while (cur.next()) {
                ResultMap row = new ResultMap();
                DataRecord rec = cur.getRecord();
                row.put("NrSklepu", rec.getInteger("NrSklepu"));
                row.put("Nazwa", rec.getString("Nazwa"));
                row.put("Skrot", rec.getString("Skrot"));
                row.put("Miasto", rec.getString("Miasto"));
                retval.add(rec);
            }
            cur.close();
            db.setFiscalPrint(true);
            db.releaseSession();
        }
        return DbValues.toCursor(retval);
    }

    @Override
    public DataRecord getServerTime() throws DbException {
        // The local current time is used when db is null. Otherwise it is replaced by the value of
        // db.getClosedPeriod().
        DateTimeValue serverTime = DateUtils.now();

        if (db != null) {
            System.out.println("readServerTime - 1");
            db.resetSession();
            serverTime = db.getClosedPeriod();
            db.setFiscalPrint(true);
            db.releaseSession();
            System.out.println("readServerTime - 2");
        }
        ResultMap retval = new ResultMap();
        // The result holds a single key, CzasSerwera, carrying the time's display string.
        retval.put("CzasSerwera", serverTime.toDisplayString());

        System.out.println("readServerTime - 3");
        return retval;
    }

    @Override
    public DataRecord getClientConnectionDelay() throws SQLException, CipherException {
        // -1 is returned under KlientOdstepPolaczen when no replicator was given. Otherwise the
        // replicator is connected, its disconnect delay is read, and its resources are released
        // before returning.
        int iResult = -1;
        if (replicator != null) {
            replicator.connect();
            iResult = replicator.getDisconnectDelay();
            replicator.releaseResources();
        }
        ResultMap retval = new ResultMap();
        retval.put("KlientOdstepPolaczen", iResult);
        return retval;
    }

}
