/*
 * Turns a delivery document into price-change documents. savePricesForReceipts reads
 * configuration, walks the document's lines, and updates product, per-shop and stored prices where
 * the delivered retail price differs. It collects one PriceRecord per changed product, groups the
 * records by warehouse into MarkdownBatch objects, creates one header per warehouse, adds a
 * DocumentItem per entry and finishes each header. Every helper shares one DbConnection: it joins
 * a transaction already open on it or opens and commits its own, and closes the connection only
 * when autoTransaction is true.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import unnamed.DocumentItem;
import unnamed.PriceLine;
import unnamed.Shop;
import unnamed.StoreFlags;
import unnamed.DocumentAttribute;
import unnamed.ItemAttribute;
import unnamed.Product;
import unnamed.StockFilter;
import unnamed.PlatnikEntry;
import unnamed.DocStore;
import unnamed.KodLookup;
import unnamed.NumberSequence;
import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.DateUtils;
import unnamed.Money;
import unnamed.NumberParams;
import unnamed.NumberParamsFactory;
import unnamed.AppLogger;
import unnamed.ReceiptHeader;
import unnamed.PeriodCheck;
import unnamed.ConfigReader;
import unnamed.ConfigKeys;
import unnamed.MarkdownMode;
import unnamed.NoteKind;

/**
 * Stateless: every member is static, and every autoTransaction flag means the method closes the
 * passed connection in its finally block, on success as well as on failure, so callers chaining
 * several helpers pass false to keep the connection open.
 */
public class PriceMarkdownHelper {

    /**
     * Builds an empty in-memory batch with a fresh header stamped with the current time; nothing
     * is written to the database here, and savePricesForReceipts replaces this header with a saved
     * one right after calling it.
     */
    public static MarkdownBatch newMarkdownBatch() {
        MarkdownBatch batch = new MarkdownBatch();
        batch.itemCount = 0;
        batch.header = new ReceiptHeader();
        batch.header.initNew();
        batch.header.setDocType(19);
        batch.header.setDocDate(DateUtils.getInstance().now());
        batch.header.setOperationDate(DateUtils.getInstance().now());
        batch.header.setEntryDate(DateUtils.getInstance().now());
        return batch;
    }

    /**
     * Creates and saves a header of document type 19 numbered from the warehouse counter,
     * optionally tagged with a kind-17 attribute, and returns it with its database id set. Runs
     * inside the caller's transaction when one is open, otherwise in its own.
     */
    public static ReceiptHeader createPriceDocument(
            DbConnection connection, Integer magId,
            int kontrahId, int customStoreId, int filterShopId,
            String currentSmallFirmId, boolean setProgressToOne,
            boolean autoTransaction) throws Exception {
        // True only when this method opened the transaction, so commit and rollback never touch a
        // transaction owned by the caller.
        boolean ourTrans = false;

        try {
            ReceiptHeader notlipDok = new ReceiptHeader();
            notlipDok.initNew();
            notlipDok.setStatus(0);
            notlipDok.setSettledAmount(Money.ZERO);
            notlipDok.setAmountToSettle(Money.ZERO);
            notlipDok.setContractorId(kontrahId);
            notlipDok.setDocType(19);
            notlipDok.setDocDate(DateUtils.getInstance().now());
            notlipDok.setOperationDate(DateUtils.getInstance().now());
            notlipDok.setEntryDate(DateUtils.getInstance().now());
            notlipDok.setPaymentMethod(0);
            notlipDok.setPriceChangeMode(0);
            notlipDok.setGrossPrices(1);
            notlipDok.setQuantityPrecision(1);
            notlipDok.setWarehouseId(magId);
            notlipDok.setOptions(0);
            // The header's tax-from-gross field is filled from the customStoreId argument;
            // savePricesForReceipts passes its configured taxFromGross value here.
            notlipDok.setTaxFromGross(customStoreId);
            notlipDok.setRegisterNo(0);

            // Opened before reading the counter so that the counter read and the header save land
            // in the same transaction.
            if (!connection.inTransaction()) {
                connection.beginTransaction();
                ourTrans = true;
            }

            // Reads the numbering format and both counters for type 19 in this warehouse; the
            // exact locking or increment behaviour is up to NumberSequence.
            DataRecord params = NumberSequence.readCounter(connection, 19, magId, true, false);

            String fmt = params.getString("format");
            int nr = params.getInt("counter");
            int nrdl = params.getInt("countermag");

            NumberParams numParams = NumberParamsFactory.create();
            // Prefix choice: "Repl" wins when setProgressToOne is true, otherwise a non-empty
            // currentSmallFirmId is used, otherwise no prefix is set. savePricesForReceipts passes
            // false and "", so its headers get no prefix.
            if (setProgressToOne) {
                numParams.setPrefix("Repl");
            } else if (currentSmallFirmId != null && currentSmallFirmId.length() > 0) {
                numParams.setPrefix(currentSmallFirmId);
            }
            numParams.setCounter(nr);
            numParams.setWarehouseCounter(nrdl);
            numParams.setDate(notlipDok.getDocDate());
            // Zero counts as a valid shop number here (>= 0); only negative values leave the shop
            // number unset.
            if (filterShopId >= 0) {
                numParams.setShopNo(filterShopId);
            }

            notlipDok.setNumber(NumberSequence.format(fmt, numParams));

            // Saving first gives the header its id, which the attribute rows below need.
            notlipDok.save(false, connection, false);

            // The kind-17 attribute repeats the prefix rule: "replikacja" for the progress flag,
            // the firm id when non-empty, otherwise no attribute row at all.
            if (setProgressToOne) {
                DocumentAttribute ea = new DocumentAttribute();
                ea.setDocId(notlipDok.getId());
                ea.setKind(17);
                ea.setText("replikacja");
                ea.insert(connection);
            } else if (currentSmallFirmId != null && currentSmallFirmId.length() > 0) {
                DocumentAttribute ea = new DocumentAttribute();
                ea.setDocId(notlipDok.getId());
                ea.setKind(17);
                ea.setText(currentSmallFirmId);
                ea.insert(connection);
            }

            if (ourTrans) {
                connection.commit();
            }

            return notlipDok;

        } catch (Throwable e) {
            // Rolls back only a transaction this method opened; a caller's transaction is left for
            // the caller to undo after the rethrow.
            if (ourTrans) {
                if (connection != null && connection.inTransaction()) {
                    connection.rollback();
                }
            }
            // Every Throwable, including Errors, is rewrapped as a checked Exception that keeps
            // the original message and cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (autoTransaction) {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Same flow as createPriceDocument but for document type 18, with price change mode 1 and the
     * VAT-from-value setting taken from priceDocumentMode; used when the configured markdown mode
     * is Dokumenty.
     */
    public static ReceiptHeader createPriceDocumentWithMode(
            DbConnection connection, Integer magId,
            int kontrahId, int customStoreId, int priceDocumentMode,
            int filterShopId, String currentSmallFirmId,
            boolean setProgressToOne, boolean autoTransaction) throws Exception {
        boolean ourTrans = false;

        try {
            ReceiptHeader notlipDok = new ReceiptHeader();
            notlipDok.initNew();
            notlipDok.setStatus(0);
            notlipDok.setSettledAmount(Money.ZERO);
            notlipDok.setAmountToSettle(Money.ZERO);
            notlipDok.setContractorId(kontrahId);
            notlipDok.setDocType(18);
            notlipDok.setDocDate(DateUtils.getInstance().now());
            notlipDok.setOperationDate(DateUtils.getInstance().now());
            notlipDok.setEntryDate(DateUtils.getInstance().now());
            notlipDok.setPaymentMethod(0);
            notlipDok.setPriceChangeMode(1);
            notlipDok.setGrossPrices(1);
            // savePricesForReceipts passes its configured vatFromValue here, the same value it
            // later hands to MarkdownBatch.addItem.
            notlipDok.setVatFromValue(priceDocumentMode);
            notlipDok.setQuantityPrecision(1);
            notlipDok.setWarehouseId(magId);
            notlipDok.setOptions(0);
            notlipDok.setTaxFromGross(customStoreId);
            notlipDok.setRegisterNo(0);

            if (!connection.inTransaction()) {
                connection.beginTransaction();
                ourTrans = true;
            }

            // The counter is read for type 18, so these headers are numbered independently of the
            // type 19 headers.
            DataRecord params = NumberSequence.readCounter(connection, 18, magId, true, false);

            String fmt = params.getString("format");
            int nr = params.getInt("counter");
            int nrdl = params.getInt("countermag");

            NumberParams numParams = NumberSequence.newParams();
            // Unlike createPriceDocument, the prefix is "Repl" regardless of setProgressToOne or
            // currentSmallFirmId. With the caller's false and "", the number gets "Repl" but no
            // attribute row is written.
            numParams.setPrefix("Repl");
            numParams.setCounter(nr);
            numParams.setWarehouseCounter(nrdl);
            numParams.setDate(notlipDok.getDocDate());
            // Strictly positive here: a shop number of 0 is not put into the number, whereas
            // createPriceDocument does include it.
            if (filterShopId > 0) {
                numParams.setShopNo(filterShopId);
            }

            notlipDok.setNumber(NumberSequence.format(fmt, numParams));

            notlipDok.save(false, connection, false);

            if (setProgressToOne) {
                DocumentAttribute ea = new DocumentAttribute();
                ea.setDocId(notlipDok.getId());
                ea.setKind(17);
                ea.setText("replikacja");
                ea.insert(connection);
            } else if (currentSmallFirmId != null && currentSmallFirmId.length() > 0) {
                DocumentAttribute ea = new DocumentAttribute();
                ea.setDocId(notlipDok.getId());
                ea.setKind(17);
                ea.setText(currentSmallFirmId);
                ea.insert(connection);
            }

            if (ourTrans) {
                connection.commit();
            }

            return notlipDok;

        } catch (Throwable e) {
            if (ourTrans) {
                if (connection != null && connection.inTransaction()) {
                    connection.rollback();
                }
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (autoTransaction) {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Confirms a saved price document through DocStore.confirm within whatever transaction is open
     * on the connection; this method neither begins nor commits one.
     */
    public static void finalizeDocument(
            DbConnection connection, int pricDokId,
            boolean autoTransaction) throws Exception {
        try {

            DocStore.confirm(pricDokId, connection, false);

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (autoTransaction) {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Writes totals and lines through applyPricesToLines, then labels the price document with a
     * kind-17 attribute naming the source delivery. There is no catch block, so exceptions from
     * the label step reach the caller unwrapped.
     */
    public static void updateDocumentPrices(
            DbConnection connection, int pricDokId, Money priceSellPrc, Money priceSellVat,
            PriceLine[] lines, boolean setProgressToOne,
            int srcDokId, boolean autoTransaction) throws Exception {
        try {

            // autoTransaction is forced to false so the connection survives for loading the source
            // document below.
            applyPricesToLines(connection, pricDokId, priceSellPrc, priceSellVat, lines, setProgressToOne, false);

            // When no source document is found for srcDokId, no label is written and the price
            // document keeps only what applyPricesToLines saved.
            ReceiptHeader dok = ReceiptHeader.load(srcDokId, connection, false);
            if (dok != null) {
                String nazwa = "";
                // Source type 3 gives "Dostawa MP: ", type 2 gives "Dostawa PZ: ", and any other
                // type gives the bare document number with no prefix.
                if (dok.getDocType() == 3) {
                    nazwa = "Dostawa MP: ";
                } else if (dok.getDocType() == 2) {
                    nazwa = "Dostawa PZ: ";
                }
                nazwa = nazwa + dok.getNumber();

                DocumentAttribute nag = new DocumentAttribute();
                nag.setKind(17);
                nag.setDocId(pricDokId);
                nag.setText(nazwa);
                nag.save(true, connection, false);
            }

        } finally {
            if (autoTransaction) {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Recomputes header totals from the given lines, saves the header, then saves every line with
     * its document id set to pricDokId. The header must already exist, because it is loaded, not
     * created.
     */
    public static void applyPricesToLines(
            DbConnection connection, int pricDokId,
            Money priceSellPrc, Money priceSellVat,
            PriceLine[] lines, boolean setProgressToOne,
            boolean autoTransaction) throws Exception {
        boolean ourTrans = false;

        try {
            // Totals start at zero, so an empty lines array saves the header with all totals zero
            // and writes no lines.
            Money netto = Money.ZERO;
            Money narzet = Money.ZERO;
            Money wartVat = Money.ZERO;
            Money wartVRab = Money.ZERO;
            Money brutto = Money.ZERO;

            for (int licz = 0; licz < lines.length; licz++) {
                PriceLine pozycja = lines[licz];

                netto = netto.add(pozycja.getNet());
                narzet = narzet.add(pozycja.getMarkup());
                wartVat = wartVat.add(pozycja.getVat());
                wartVRab = wartVRab.add(pozycja.getDiscountVat());
                // Gross is rebuilt from the running totals on each pass, so after the last line it
                // equals net + VAT − (markup + discount VAT). Example: net 100, VAT 23, markup 5,
                // discount VAT 2 gives 116.
                brutto = netto.add(wartVat).subtract(narzet.add(wartVRab));
            }

            // beginEdit is called before the header's setters so the later save(true, ...) writes
            // an update of the loaded row.
            ReceiptHeader dok = ReceiptHeader.load(pricDokId, connection, false);
            dok.beginEdit();

            if (!connection.inTransaction()) {
                connection.beginTransaction();
                ourTrans = true;
            }

            // A register number is assigned only for a status-1 save; it is derived from the
            // header's document date by DocStore.
            if (setProgressToOne) {
                dok.setRegisterNo(DocStore.registerNumber(dok.getDocDate(), connection, false));
            }
            // Status is 1 when setProgressToOne is true, else 0. updateDocumentPrices receives the
            // inverted flag from savePricesForReceipts, so status 1 results when that caller's
            // setProgressToOne is false.
            dok.setStatus(setProgressToOne ? 1 : 0);
            dok.setSellNet(priceSellPrc);
            dok.setSellVat(priceSellVat);
            dok.setNet(netto);
            dok.setVat(wartVat);
            dok.setMarkup(narzet);
            dok.setDiscountVat(wartVRab);
            dok.setGross(brutto);
            dok.save(true, connection, false);
            // Lines are written after the header inside the same transaction, so a failing line
            // rolls back the header changes too when this method owns the transaction.
            for (int licz = 0; licz < lines.length; licz++) {
                PriceLine pozycja = lines[licz];

                pozycja.setDocId(pricDokId);
                pozycja.save(true, connection, false, null);
            }

            if (ourTrans) {
                connection.commit();
            }

        } catch (Throwable e) {
            if (ourTrans) {
                if (connection.inTransaction()) {
                    connection.rollback();
                }
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (autoTransaction) {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Builds and saves one DocumentItem on the price document. Argument names do not match their
     * use by savePricesForReceipts, which passes the stock quantity as priceBuyPrc, the purchase
     * price as priceBuyVat, the old and new retail prices as priceSellPrc and priceSellVat, and
     * the warehouse price as przeceDet.
     */
    public static DocumentItem createPriceRecord(DbConnection connection, int newPricDokId,
            int poz, int stawkaVat, int idStawkaVat, Money priceBuyPrc,
            Money priceBuyVat, Money priceSellPrc, Money priceSellVat,
            Money przeceDet, boolean autoTransaction) throws Exception {

        try {
            DocumentItem pozycja = new DocumentItem();
            pozycja.setDocId(newPricDokId);
            pozycja.setVatRate(stawkaVat);

            // Order and line number are the same value; the caller passes itemCount + 1, so lines
            // are numbered 1, 2, 3 within each price document.
            pozycja.setOrderNo(poz);
            pozycja.setLineNo(poz);

            // Old price comes from priceSellPrc and the warehouse price from przeceDet, both kept
            // unrounded.
            pozycja.setOldPrice(priceSellPrc);
            pozycja.setWarehousePrice(przeceDet);

            // New price and price after discount are equal because discount value and discount
            // percent are zero.
            pozycja.setNewPrice(priceSellVat);
            pozycja.setNewPriceAfterDiscount(priceSellVat);

            // Purchase price is rounded to 2 decimals (for example 4.5678 becomes 4.57); the other
            // prices are stored as passed.
            pozycja.setPurchasePrice(priceBuyVat.round(2));

            pozycja.setDiscountValue(Money.ZERO);

            pozycja.setDiscountPercent(Money.ZERO);

            // The quantity field is filled from priceBuyPrc, which holds the warehouse stock
            // quantity in the only call shown.
            pozycja.setQuantity(priceBuyPrc);

            pozycja.setPriceMode(6);

            pozycja.setConverter(1);

            pozycja.setExcise(Money.ZERO);

            pozycja.setVatRateId(idStawkaVat);

            pozycja.setItemType(6);

            // Line value is new price times quantity rounded to 4 decimals. Example: new price
            // 12.50 and quantity 3 give 37.5000; a quantity clamped to zero by the stock filter
            // gives 0.
            pozycja.setValue(priceSellVat.multiply(priceBuyPrc).round(4));

            pozycja.save(true, connection, false);

            return pozycja;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (autoTransaction) {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Main entry point. It reads configuration, updates prices per product of document dokId,
     * builds one price document per warehouse holding the changed products, finishes those
     * documents, and returns the ids of every header created. Returns an empty list when
     * configuration disables automatic markdowns or no price changed.
     */
    public static ArrayList savePricesForReceipts(DbConnection connection, int dokId, boolean setProgressToOne,
            boolean autoTransaction, AppLogger l) throws Exception {

        // Set only when this method begins the write transaction, and cleared after commit or
        // rollback so the catch block cannot roll back twice.
        boolean ourTrans = false;
        ResultCursor cur = null;
        // Result list of created header ids, filled in the same order as the per-warehouse map is
        // walked.
        ArrayList rc = new ArrayList();
        // PriceRecord objects built in the first pass and turned into document lines in the second
        // pass.
        ArrayList przeceny = new ArrayList();

        try {
            /* odczytaj parametry konfiguracyjne */
            boolean bParamAktualizacjaCenEw = false,
                    bParamAktualizacjaCenSprzedazy = false,
                    bMultishop = false;
            // Defaults of zero keep the guard below returning early if configuration reading were
            // skipped.
            int iParamAutomatycznePrzeceny = 0,
                    iParamDostawyWDrodze = 0,
                    iParamNSklepuFirmy = 0;
            String sParamAktualizacjaCenZakupu = "";
            ConfigReader param;

            try {
                // Configuration reads are wrapped together, so a missing or non-numeric value
                // (Integer.valueOf throws on "") surfaces as one exception with the method tag
                // prefixed.
                sParamAktualizacjaCenZakupu = ConfigReader.read(connection, ConfigKeys.pcmparZakupyAktualizacjaCenZakupu);

                param = ConfigReader.find(connection, "Zakupy",
                        "AktualizacjaCenyEwPrzyPotwWDrodze", false);
                // Register prices are updated only when both this setting and the purchase-price
                // update setting equal "1"; the latter is trimmed first, the former is not.
                if (param.getText().equalsIgnoreCase("1")
                        && sParamAktualizacjaCenZakupu.trim().equalsIgnoreCase("1")) {
                    bParamAktualizacjaCenEw = true;
                }

                param = ConfigReader.find(connection, "Zakupy",
                        "ZakupyAktualizacjaCenSprzedazy", false);
                if (param.getText().equalsIgnoreCase("1")) {
                    bParamAktualizacjaCenSprzedazy = true;
                }

                iParamAutomatycznePrzeceny = Integer.valueOf(
                        ConfigReader.read(connection, ConfigKeys.pcmparZakupyAutomatycznePrzeceny));
                iParamDostawyWDrodze = Integer.valueOf(
                        ConfigReader.read(connection, ConfigKeys.pcmparDostawyWDrodze));
                // Multishop detection is only evaluated when register prices will be updated,
                // because only that step behaves differently for it.
                if (bParamAktualizacjaCenEw) {
                    iParamNSklepuFirmy = Integer.valueOf(
                            ConfigReader.read(connection, ConfigKeys.pcmparFirmaNrSklepu));
                    param = ConfigReader.find(connection, "_ModulyDod",
                            "IleSklepowWSieci", false);
                    // Multishop requires both a positive count from the "_ModulyDod" setting and a
                    // positive firm shop number; either one being zero leaves single-shop
                    // behaviour.
                    if (param != null
                            && Integer.valueOf(param.getText()) > 0
                            && iParamNSklepuFirmy > 0) {
                        bMultishop = true;
                    }
                }

            } catch (Throwable e) {
                throw new Exception("[TPcmPrzeceny.zapiszPrzeceneDla_PZ_MP] Blad: " + e.getMessage(), e);
            }
            /* bezpieczniki */
            if (iParamAutomatycznePrzeceny == 0
                    || iParamDostawyWDrodze != 2) {
                // Guard: nothing is changed unless automatic markdowns are enabled (non-zero) and
                // the in-transit delivery setting equals 2. Example: a value of 1 for the delivery
                // setting returns the empty list before any row is read.
                return rc;
            }

            /* zapisz przeceny */
            /* odczytaj wymagane dane z naglowka dokumentu */
            MarkdownParams markdownParams = readMarkdownParams(connection);
            // The delivery header supplies the warehouse used in the query and the contractor
            // reused on the price documents.
            ReceiptHeader dok = ReceiptHeader.load(dokId, connection, false);
            // The shop attached to the delivery's warehouse keys the shop-flag and stored-resource
            // lookups and gives the shop number used when numbering price documents.
            Shop naszSklep = Shop.forWarehouse(connection, dok.getWarehouseId(),
                    true, false);
            /* pozycje dokumentu wraz z cenami z tabel Istw, Towar i SklepFlagi;
               identyfikatory towarow moga sie na liscie powtarzac */
            String s;
            ArrayList params;
            // One row per document line in Kolejnosc order. Each scalar subquery returns NULL when
            // nothing matches, which the null checks below turn into zero or null. SklepFlagiTowId
            // is non-null only when the shop-flag row has NarzCenaDet set, while CenaDetSklep
            // reads NarzCenaDet regardless.
            s = "select TowId, Stawka, CenaDet, CenaPoRab, Kolejnosc "
                    + " , (select StanMag from Istw where Istw.TowId=pd.TowId and Istw.MagId=:dMagId) as StanMag"
                    + ", (select CenaMag from Istw where Istw.TowId=pd.TowId and Istw.MagId=:dMagId1) as CenaMag"
                    + ", (select CenaDet from Towar where Towar.TowId=pd.TowId) as CenaDetTow"
                    + ", (select CenaEw from Towar where Towar.TowId=pd.TowId) as CenaEwTow"
                    + ", (select TowId from SklepFlagi where SklepFlagi.TowId=pd.TowId and SklepFlagi.SklepId = :dSklepId AND SklepFlagi.NarzCenaDet IS NOT NULL) as SklepFlagiTowId"
                    + ", (select NarzCenaDet from SklepFlagi where SklepFlagi.TowId=pd.TowId and SklepFlagi.SklepId = :dSklepId1) as CenaDetSklep"
                    + ", (select Tekst from Notatki where Notatki.TowId=pd.TowId and Notatki.Kolejnosc=:dKolejnosc) as StareCenyNotatki"
                    + ", (select Sciezka from Zasob where Zasob.Tabela=:dTabelaZasobu and Zasob.Id=pd.TowId and Zasob.Typ=:dTypZasobu) as StareCenyZasob "
                    + "from PozDok pd where pd.DokId=:dDokId order by Kolejnosc";

            // Each placeholder occurrence has its own name (dMagId and dMagId1, dSklepId and
            // dSklepId1), so every one is bound separately here.
            params = DbUtil.newParams();
            params.add(DbUtil.param("dDokId", dokId));
            params.add(DbUtil.param("dMagId", dok.getWarehouseId()));
            params.add(DbUtil.param("dMagId1", dok.getWarehouseId()));
            params.add(DbUtil.param("dSklepId", naszSklep.getId()));
            params.add(DbUtil.param("dSklepId1", naszSklep.getId()));
            params.add(DbUtil.param("dKolejnosc", NoteKind.kolnotStareCeny.getCode()));
            params.add(DbUtil.param("dTabelaZasobu", 1023));
            params.add(DbUtil.param("dTypZasobu", naszSklep.getId()));
            // The cursor is kept in a field outside the try body so the catch block can close it
            // on failure.
            cur = DbUtil.query(connection, s, params, (QueryOptions) null, false);

            // Tracks product ids already handled. Rows arrive ordered by Kolejnosc, so only the
            // first line of a product that repeats on the document is used.
            HashSet redunList = new HashSet();
            while (cur.next()) {
                DataRecord values = cur.getRecord();
                int towId = DbValues.toInt(values.getValue("TowId"));
                /* sprawdz czy juz taki towar nie wystapil */
                if (redunList.contains(towId)) {
                    continue;
                }
                redunList.add(towId);
                int stawka = values.getInt("Stawka");
                // Delivered retail price from the document line; CenaDet is read without a null
                // check, so it must be present on every line.
                Money przeceDet = Money.of(values.getDecimal("CenaDet"));
                Money stan = Money.ZERO;
                if (values.getValue("StanMag") != null) {
                    stan = Money.of(values.getDecimal("StanMag"));
                }
                Money stanMag = Money.ZERO;
                if (values.getValue("CenaMag") != null) {
                    stanMag = Money.of(values.getDecimal("CenaMag"));
                }
                Money cenaDetPrzeksiegowana = Money.ZERO;
                if (values.getValue("CenaDetTow") != null) {
                    cenaDetPrzeksiegowana = Money.of(values.getDecimal("CenaDetTow"));
                }
                Money cenaEwPrzeksiegowana = Money.ZERO;
                if (values.getValue("CenaEwTow") != null) {
                    cenaEwPrzeksiegowana = Money.of(values.getDecimal("CenaEwTow"));
                }
                /* czy towar jest indywidualizowany i czy istnieje dla niego wpis w sklepflagi */
                boolean czyNarzSklepFl = false;
                if (values.getValue("SklepFlagiTowId") != null) {
                    czyNarzSklepFl = true;
                }
                // Null, not zero, when the shop has no individual retail price; that difference
                // decides below whether the product price is replaced for comparison.
                Money przeceDetPrzeksiegowana = null;
                if (values.getValue("CenaDetSklep") != null) {
                    przeceDetPrzeksiegowana = Money.of(values.getDecimal("CenaDetSklep"));
                }
                /* sprawdz czy dla towaru istnieje wpis o starej cenie detalicznej */
                String sStareCenyNotatki = null;
                if (values.getValue("StareCenyNotatki") != null) {
                    sStareCenyNotatki = values.getString("StareCenyNotatki");
                }
                /* sprawdz czy dla towaru istnieje wpis o starej cenie popromocyjnej */
                String sStareCenyZasob = null;
                if (values.getValue("StareCenyZasob") != null) {
                    sStareCenyZasob = values.getString("StareCenyZasob");
                }
                // The document price is compared against the product's retail price. That
                // comparison target may be replaced by the shop's own price when the product is
                // individualised for this shop.
                Money przeceDetUaktualniona = przeceDet;
                Money przeceDetUaktualnionaTow = cenaDetPrzeksiegowana;

                boolean bUpdateProduct = false;
                Product productPrzeceny = null;
                // The product is loaded only when a setting that may change it is enabled, so
                // productPrzeceny stays null otherwise and every product update below is skipped.
                if (bParamAktualizacjaCenSprzedazy || bParamAktualizacjaCenEw) {
                    productPrzeceny = Product.load(connection, towId, false, false);
                }
                /* nr kolejny pozycji w dokumencie zrodlowym */
                int iKolejnosc = DbValues.toInt(values.getValue("Kolejnosc"));
                // Log prefix naming the delivery and line. Every log call is skipped when no
                // logger is passed.
                String stringForLog = "PRZECENA dla DokId:" + dokId + ", Kolejnosc: " + iKolejnosc + " -> ";
                if (bParamAktualizacjaCenSprzedazy) {
                    ArrayList lDatyPrzecen = new ArrayList();
                    Money cenaDetNoweReczne = null;
                    // A kind-7 line attribute may carry a manually chosen new retail price for
                    // this line.
                    ItemAttribute twfhRecord = ItemAttribute.find(dokId, iKolejnosc, 7,
                            connection, false);
                    if (twfhRecord != null && twfhRecord.getText() != null && !twfhRecord.getText().isEmpty()) {
                        // The attribute text is an integer scaled by 10000, divided back with 4
                        // decimals. Example: "125000" gives 12.5000.
                        cenaDetNoweReczne = Money.of(twfhRecord.getText()).divide(Money.of(10000), 4);
                    }
                    if (l != null) {
                        if (twfhRecord != null && twfhRecord.getText() != null && !twfhRecord.getText().isEmpty()) {
                            l.log(Level.FINEST, stringForLog + "Odczytana cena det. do ustawienia (TekstPoz, znaczenie = 7) -> " + twfhRecord.getText());
                            if (cenaDetNoweReczne != null) {
                                l.log(Level.FINEST, stringForLog + "Przeksztalcona cena det. do ustawienia -> " + cenaDetNoweReczne.format("0.00"));
                            }
                        } else {
                            l.log(Level.WARNING, stringForLog + "Brak wpisu lub pusty wpis (TekstPoz, znaczenie = 7)");
                        }
                    }
                    // Without a manual value, the delivered document price becomes the new retail
                    // price.
                    if (cenaDetNoweReczne == null) {
                        cenaDetNoweReczne = Money.of(przeceDetUaktualniona);
                    }

                    // Individualised branch: the shop has its own retail price row for this
                    // product.
                    if (czyNarzSklepFl) {
                        if (sStareCenyZasob != null
                                && przeceDetUaktualniona.round(2).compareTo(przeceDetUaktualnionaTow.round(2)) != 0) {
                            // When a stored per-shop resource path exists and the document price
                            // differs from the product price, only slot 0 of the per-shop price
                            // array is rewritten.
                            Money[] zasobPriceArray = PlatnikEntry.readPrices(connection, towId,
                                    naszSklep.getId(), false);
                            if (cenaDetNoweReczne != null) {
                                if (l != null) {
                                    String zasobWartosc = "";
                                    if (zasobPriceArray[0] != null) {
                                        zasobWartosc = " z " + zasobPriceArray[0].format("0.00");
                                    }
                                    l.log(Level.FINEST, stringForLog + "Aktualizacja indywidualnej ceny popromocyjnej towaru" + zasobWartosc + " na " + cenaDetNoweReczne.format("0.00") + ", pominiecie pozycji na przecenie.");
                                }
                                zasobPriceArray[0] = cenaDetNoweReczne;
                                PlatnikEntry.writePrices(connection, towId, naszSklep.getId(),
                                        zasobPriceArray, false);
                            }
                            // Skips the rest of this product's handling: no PriceRecord, no
                            // register-price update and no product save happen for it.
                            continue;
                        }
                        // For individualised products the shop's own retail price, when set,
                        // replaces the product price as the comparison target.
                        if (przeceDetPrzeksiegowana != null) {
                            przeceDetUaktualnionaTow = przeceDetPrzeksiegowana;
                        }
                        // Prices are compared at 2 decimals. Example: document 10.20 against shop
                        // price 10.10 differ, so the shop price is set to the new value and
                        // markdown entries are gathered.
                        if (przeceDetUaktualniona.round(2).compareTo(przeceDetUaktualnionaTow.round(2)) != 0) {
                            StoreFlags stfl = StoreFlags
                                    .load(connection, naszSklep.getId(), towId, false);
                            if (stfl != null && cenaDetNoweReczne != null) {
                                if (l != null) {
                                    String nieWSklepieWartosc = "";
                                    if (stfl.getRetailPrice() != null) {
                                        nieWSklepieWartosc = " z " + stfl.getRetailPrice().format("0.00");
                                    }
                                    l.log(Level.FINEST, stringForLog + "Aktualizacja indywidualnej ceny det."
                                            + nieWSklepieWartosc + " na " + cenaDetNoweReczne.format("0.00"));
                                }
                                stfl.setRetailPrice(cenaDetNoweReczne);
                                stfl.save(true,
                                        connection, false);
                            }
                            // Collects the stock periods to be marked down according to the
                            // automatic markdown mode, 1 to 4.
                            lDatyPrzecen = collectDocumentEntries(connection,
                                    iParamAutomatycznePrzeceny, dok, productPrzeceny);
                            // In modes 3 and 4 the product's shared retail price is also replaced,
                            // but only when at least one period was found. The document
                            // warehouse's period is then appended, which can list it twice since
                            // those modes already load all periods.
                            if (iParamAutomatycznePrzeceny == 3
                                    || iParamAutomatycznePrzeceny == 4) {
                                if (lDatyPrzecen.size() > 0 && productPrzeceny != null) {
                                    if (l != null) {
                                        String nieWKarteczceWartosc = "";
                                        if (productPrzeceny.getRetailPrice() != null) {
                                            nieWKarteczceWartosc = " z " + productPrzeceny.getRetailPrice().format("0.00");
                                        }
                                        l.log(Level.FINEST, stringForLog + "Aktualizacja ceny det. w kartotece towaru" + nieWKarteczceWartosc + " na " + (cenaDetNoweReczne != null ? cenaDetNoweReczne.format("0.00") : "null"));
                                    }
                                    productPrzeceny.setRetailPrice(cenaDetNoweReczne);
                                    bUpdateProduct = true;
                                }
                                lDatyPrzecen.add(PeriodCheck.load(connection, productPrzeceny.getId(),
                                        dok.getWarehouseId(), false));
                            }
                        }
                    } else if (przeceDetUaktualniona.round(2).compareTo(przeceDetUaktualnionaTow.round(2)) != 0) {
                        // Non-individualised branch with a price difference. A stored old-price
                        // note leads to a rewrite of slot 0 of the shared price array instead of a
                        // markdown.
                        if (sStareCenyNotatki != null) {
                            Money[] wPriceArray = KodLookup
                                    .readPrices(towId, connection,
                                            false);
                            if (cenaDetNoweReczne != null) {
                                if (l != null) {
                                    String noteWartosc = "";
                                    if (wPriceArray[0] != null) {
                                        noteWartosc = " z " + wPriceArray[0].format("0.00");
                                    }
                                    l.log(Level.FINEST, stringForLog + "Aktualizacja wspolnej ceny det. popromocyjnej towaru" + noteWartosc + " na " + cenaDetNoweReczne.format("0.00") + ", pominiecie pozycji na przecenie.");
                                }
                                wPriceArray[0] = cenaDetNoweReczne;
                                KodLookup.writePrices(towId, wPriceArray,
                                        connection, false);
                            }
                            // As in the individualised branch, the product leaves the loop here
                            // with no markdown, no register-price update and no save.
                            continue;
                        }
                        // The product's shared retail price takes the new value. The save happens
                        // later, once register-price changes are also applied.
                        if (productPrzeceny != null) {
                            if (l != null) {
                                String nieWKarteczceWartosc = "";
                                if (productPrzeceny.getRetailPrice() != null) {
                                    nieWKarteczceWartosc = " z " + productPrzeceny.getRetailPrice().format("0.00");
                                }
                                l.log(Level.FINEST, stringForLog + "Aktualizacja wspolnej ceny det. w kartotece towaru" + nieWKarteczceWartosc + " na " + (cenaDetNoweReczne != null ? cenaDetNoweReczne.format("0.00") : "null"));
                            }

                            productPrzeceny.setRetailPrice(cenaDetNoweReczne);
                            bUpdateProduct = true;
                        }

                        // Markdown periods are gathered for every mode here, unlike the
                        // individualised branch, which adds the warehouse period only in modes 3
                        // and 4.
                        lDatyPrzecen = collectDocumentEntries(connection,
                                iParamAutomatycznePrzeceny, dok, productPrzeceny);
                    }
                    /* przygotuj informacje o produkcie do przeceny */
                    if (przeceDetUaktualniona.round(2).compareTo(przeceDetUaktualnionaTow.round(2)) != 0) {
                        // VAT rate and rate id both take the line's Stawka value, and both
                        // purchase prices take the product register price. The three flags set
                        // here are checked again in the second pass.
                        PriceRecord przecena = new PriceRecord(towId, "",
                                stawka, stawka, lDatyPrzecen,
                                cenaEwPrzeksiegowana,
                                cenaEwPrzeksiegowana,
                                przeceDetUaktualnionaTow,
                                przeceDetUaktualniona, true, false, false);

                        // A single entry keyed by the delivery warehouse, holding its stock
                        // quantity and warehouse price; the second pass creates one price document
                        // per distinct key.
                        PriceEntry pozycja = new PriceEntry();
                        pozycja.warehouseId = dok.getWarehouseId();
                        pozycja.warehousePrice = stanMag;
                        pozycja.quantity = stan;
                        przecena.entries.put(pozycja.warehouseId, pozycja);

                        przeceny.add(przecena);
                    }
                }
                /* aktualizacja ceny ewidencyjnej w kartotece towaru, gdy rozni sie
                   od ceny po rabacie o wiecej niz 0.008 */
                Money ewNowe = Money
                        .of(values.getDecimal("CenaPoRab"));
                // Defaults to a zero difference, so a product without a register price, or a
                // product not loaded, never passes the threshold.
                Money ewPrzeksiegowane = Money.of(0);
                if (productPrzeceny != null && productPrzeceny.getRegisterPrice() != null) {
                    ewPrzeksiegowane = productPrzeceny.getRegisterPrice().subtract(ewNowe).abs();
                }
                // Updates the register price only when it differs from the line's after-discount
                // price by more than 0.008. Example: register 10.00 against 9.99 differs by 0.01
                // and is updated; against 9.995 it differs by 0.005 and is not.
                if (productPrzeceny != null && bParamAktualizacjaCenEw && ewPrzeksiegowane.compareTo(Money.of(0.008)) > 0) {
                    // On a multishop setup only products with no shop symbol and shop id 0 get the
                    // new register price; others are left unchanged.
                    if (bMultishop) {
                        // na multishopie aktualizuj tylko w firmie //
                        if ((productPrzeceny.getShopSymbol() == null || productPrzeceny.getShopSymbol().length() == 0) && productPrzeceny.getShopId() == 0) {
                            if (l != null) {
                                String nieWKarteczceWartosc = "";
                                if (productPrzeceny.getRegisterPrice() != null) {
                                    nieWKarteczceWartosc = " z " + productPrzeceny.getRegisterPrice().format("0.00");
                                }
                                l.log(Level.FINEST, stringForLog + "Aktualizacja ceny ew. w kartotece towaru" + nieWKarteczceWartosc + " na " + ewNowe.format("0.00"));
                            }
                            productPrzeceny.setRegisterPrice(ewNowe);
                            bUpdateProduct = true;
                        }
                    } else/* na pojedynczym sklepie */ {
                        // On a single shop the register price is updated for every product that
                        // passed the threshold.
                        if (l != null) {
                            String nieWKarteczceWartosc = "";
                            if (productPrzeceny.getRegisterPrice() != null) {
                                nieWKarteczceWartosc = " z " + productPrzeceny.getRegisterPrice().format("0.00");
                            }
                            l.log(Level.FINEST, stringForLog + "Aktualizacja ceny ewidencyjnej w kartotece towaru" + nieWKarteczceWartosc + " na " + ewNowe.format("0.00"));
                        }
                        productPrzeceny.setRegisterPrice(ewNowe);
                        bUpdateProduct = true;
                    }
                }
                // One save per product covers both the retail and the register price changes made
                // above.
                if (bUpdateProduct && productPrzeceny != null) {
                    productPrzeceny.save(true, connection, false);
                }
            }
            // The cursor is closed and cleared before writing documents, so the catch block does
            // not close it a second time.
            cur.close();
            cur = null;

            /* sprawdz czy istnieja jakies przeceny */
            int iPrzecen = przeceny.size();

            // Nothing differed, so no transaction is opened and no price document is created.
            if (iPrzecen == 0) {
                return rc;
            }
            // Because this write transaction is open, the document helpers called below see an
            // existing transaction and neither commit nor roll back themselves.
            if (!connection.inTransaction()) {
                connection.beginWriteTransaction();
                ourTrans = true;
            }
            /* utworz dokumenty przeceny */
            // utworz dokument Zawieszenie Ceny lub Przecena dla kazdego sklepu uwzgledniajacy reguly
            HashMap<Integer, MarkdownBatch> mapDoks = new HashMap<>();
            // Second pass: one MarkdownBatch per warehouse key, each created lazily on its first
            // qualifying entry.
            for (int licz1 = 0; licz1 < iPrzecen; licz1++) {
                /* wylusc produkt i zamien na pozycje do przeceny */
                PriceRecord record = (PriceRecord) przeceny.get(licz1);
                // Records flagged as excluded, or with neither price flagged as changed, produce
                // no lines.
                if (record.excluded) {
                    continue;
                }
                if (!record.retailPriceChanged && !record.purchasePriceChanged) {
                    continue;
                }
                for (Integer key : (Set<Integer>) record.entries.keySet()) {
                    PriceEntry wierszPrzecena = (PriceEntry) record.entries.get(key);
                    /* sprawdz czy ilosc jest dodatnia */
                    boolean bPozycjaPrzeceny = true;
                    // Stock filter: Nieujemne turns a negative quantity into zero but keeps the
                    // line, TylkoDodatnie drops lines with zero or negative stock, and Wszystkie
                    // keeps every line as is.
                    switch (markdownParams.stockFilter) {
                        case Nieujemne:
                            if (wierszPrzecena.quantity.isNegative()) {
                                wierszPrzecena.quantity = Money.ZERO;
                            }
                            break;
                        case TylkoDodatnie:
                            if (wierszPrzecena.quantity.isPositive() == false) {
                                bPozycjaPrzeceny = false;
                            }
                            break;
                        case Wszystkie:
                            break;
                    }
                    /* czy mozesz wstawic tu pozycje przeceny */
                    if (!bPozycjaPrzeceny) {
                        continue;
                    }
                    /* sprobuj pobrac dokument przeceny dla docelowego sklepu */
                    MarkdownBatch przecenyZSklepu = mapDoks
                            .get(key);
                    // A batch, and so a saved header, is created only when a warehouse gets at
                    // least one line. An empty string and false are passed so no attribute is
                    // written, and autoTransaction false keeps the connection open.
                    if (przecenyZSklepu == null) {
                        przecenyZSklepu = newMarkdownBatch();
                        przecenyZSklepu.itemCount = 0;
                        // Dokumenty creates a type 18 header, Zamrozenia a type 19 header; both
                        // take the contractor of the delivery and the number of our shop.
                        switch (markdownParams.mode) {
                            case Dokumenty:
                                przecenyZSklepu.header = createPriceDocumentWithMode(connection,
                                        key, dok.getContractorId(),
                                        markdownParams.taxFromGross,
                                        markdownParams.vatFromValue,
                                        naszSklep.getShopNo(), "", false, false);
                                break;
                            case Zamrozenia:
                                przecenyZSklepu.header = createPriceDocument(connection, key,
                                        dok.getContractorId(),
                                        markdownParams.taxFromGross,
                                        naszSklep.getShopNo(), "", false, false);
                                break;
                        }
                        mapDoks.put(key, przecenyZSklepu);
                    }
                    // The line goes into the database immediately under the header's id, and is
                    // also added to the batch so its totals can be written later.
                    DocumentItem przecenaDlaKolejnejPozycji = createPriceRecord(connection,
                            przecenyZSklepu.header.getId(), przecenyZSklepu.itemCount + 1, record.vatRate,
                            record.vatRateId,
                            wierszPrzecena.quantity,
                            record.purchasePrice,
                            record.oldRetailPrice, record.newRetailPrice, wierszPrzecena.warehousePrice, false);
                    // addItem receives the same VAT-from-value and tax-from-gross settings used to
                    // create the header.
                    przecenyZSklepu.addItem(przecenaDlaKolejnejPozycji,
                            markdownParams.vatFromValue,
                            markdownParams.taxFromGross);

                    // Counter drives both the next line number and the later check for an empty
                    // batch.
                    przecenyZSklepu.itemCount = przecenyZSklepu.itemCount + 1;
                }
            }
            /* zakoncz dokumenty przeceny */
            for (Integer key : mapDoks.keySet()) {
                MarkdownBatch przecenyZSklepu = mapDoks
                        .get(key);
                // Every created header id is returned, even though only batches with lines are
                // finished below.
                rc.add(przecenyZSklepu.header.getId());
                switch (markdownParams.mode) {
                    case Dokumenty:
                        // Dokumenty headers get their totals, lines and source-delivery label
                        // through updateDocumentPrices; the inverted flag makes their status 1
                        // when this method's setProgressToOne is false.
                        if (przecenyZSklepu.itemCount > 0) {
                            updateDocumentPrices(connection, przecenyZSklepu.header.getId(),
                                    przecenyZSklepu.header.getSellNet(),
                                    przecenyZSklepu.header.getSellVat(),
                                    przecenyZSklepu.getItems(),
                                    !setProgressToOne, dokId, false);
                        }
                        break;
                    case Zamrozenia:
                        if (przecenyZSklepu.itemCount > 0) {
                            // Zamrozenia headers are confirmed only when setProgressToOne is
                            // false; otherwise they stay as saved by createPriceDocument.
                            if (setProgressToOne == false) {
                                finalizeDocument(connection, przecenyZSklepu.header.getId(),
                                        false);
                            }
                        }
                        break;
                }
            }
            // Committing here covers product and shop price updates only if they ran inside a
            // transaction the caller already had open; this write transaction starts after them.
            if (ourTrans) {
                connection.commit();
                ourTrans = false;
            }
        } catch (Throwable e) {
            // Releases the cursor when the failure happened while rows were still being read.
            if (cur != null) {
                cur.close();
            }

            // Rolls back only the write transaction begun here; a caller's transaction is left to
            // the caller.
            if (ourTrans) {
                connection.rollback();
                ourTrans = false;
            }

            throw new Exception("[TPcmPrzeceny.zapiszPrzeceneDla_PZ_MP] Blad: "
                    + e.getMessage(), e);
        } finally {
            // Closes the connection whenever autoTransaction is set, including after the early
            // returns above.
            if (autoTransaction) {
                connection.close();
            }
        }

        return rc;
    }

    /**
     * Lists the stock periods (PeriodCheck) to mark down for one product. Mode 1 loads the
     * document warehouse's period, 2 the same only when its quantity is positive, 3 all of the
     * product's periods, 4 all of those with a positive quantity. Any other mode gives an empty
     * list.
     */
    public static ArrayList collectDocumentEntries(
            DbConnection connection, int iParamAutomatycznePrzeceny,
            ReceiptHeader dok, Product productPrzeceny) throws Exception {
        ArrayList lDatyPrzecen = new ArrayList();
        PeriodCheck dataPrzeceny = null;
        switch (iParamAutomatycznePrzeceny) {
            case 1:
                lDatyPrzecen.add(
                        PeriodCheck.load(connection,
                                productPrzeceny.getId(),
                                dok.getWarehouseId(), false));
                break;
            case 2:
                dataPrzeceny = PeriodCheck.load(connection, productPrzeceny.getId(),
                        dok.getWarehouseId(), false);
                // The period is kept only when its quantity is strictly positive; zero is treated
                // like negative.
                if (dataPrzeceny.getQuantity().isPositive()) {
                    lDatyPrzecen.add(dataPrzeceny);
                }
                break;
            case 3:
                lDatyPrzecen.addAll(
                        PeriodCheck.loadAll(connection,
                                productPrzeceny.getId(), false));
                break;
            case 4:
                ArrayList<PeriodCheck> lStareDaty = (ArrayList<PeriodCheck>) PeriodCheck.loadAll(
                        connection,
                        productPrzeceny.getId(), false);
                for (PeriodCheck st : lStareDaty) {
                    if (st.getQuantity().isPositive()) {
                        lDatyPrzecen.add(st);
                    }
                }
                break;
        }
        // The returned list is fresh on every call, so callers may append to it.
        return lDatyPrzecen;
    }

    /**
     * Reads the price-document settings. Each setting is applied only when its text is non-empty,
     * so an empty value keeps the MarkdownParams field's own value.
     */
    public static MarkdownParams readMarkdownParams(
            DbConnection connection) throws Exception {
        MarkdownParams result = new MarkdownParams();
        try {
            String s = ConfigReader.read(connection, ConfigKeys.pcmparPrzecenyPodatekOdBrutto);
            if (s.length() > 0) {
                result.taxFromGross = Integer.parseInt(s);
            }
            s = ConfigReader.read(connection, ConfigKeys.pcmparPrzecenyVatOdWartosci);
            if (s.length() > 0) {
                result.vatFromValue = Integer.parseInt(s);
            }
            // Stock filter mapping: 1 gives TylkoDodatnie, 2 gives Wszystkie, any other number
            // gives Nieujemne.
            s = ConfigReader.read(connection, ConfigKeys.pcmparPrzecenyTylkoStanyDodatnie);
            if (s.length() > 0) {
                int i = Integer.parseInt(s);
                if (i == 1) {
                    result.stockFilter = StockFilter.TylkoDodatnie;
                } else if (i == 2) {
                    result.stockFilter = StockFilter.Wszystkie;
                } else {
                    result.stockFilter = StockFilter.Nieujemne;
                }
            }
            // Document mode mapping: 1 gives Dokumenty, any other number gives Zamrozenia.
            s = ConfigReader.read(connection, ConfigKeys.pcmparZakupyTypDokPrzeceny);
            if (s.length() > 0) {
                int i = Integer.parseInt(s);
                if (i == 1) {
                    result.mode = MarkdownMode.Dokumenty;
                } else {
                    result.mode = MarkdownMode.Zamrozenia;
                }
            }
        } catch (Exception e) {
            // A non-numeric setting makes Integer.parseInt throw; it is rethrown with this
            // method's tag and the original cause.
            throw new Exception("[TPcmPrzeceny.wczytajParamDlaDokPrzeceny] Blad="
                    + e.getMessage(), e);
        }
        return result;
    }
}
