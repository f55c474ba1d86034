package unnamed;

import java.io.PrintStream;

import pl.com.galnolix.pos72db.PosDao;
import pl.com.galnolix.pos72db.SyncMode;

/**
 * Przykład użycia biblioteki zapisu bazy centralnej KK2.0: w każdym trybie synchronizacji zapisuje grupę
 * sklepów, sklep z operatorem, klienta z jego sklepem, grupę kas i kasę, odczytuje je z powrotem, a potem
 * zapisuje je drugi raz (zmieniona nazwa, starsza data zmiany), co pokazuje, jak tryby traktują rekord
 * istniejący. Klient jest zapisywany w trybie NORMAL (tylko ten tryb obsługuje CustomerDataAccess).
 * Uruchomienie: Kk20LibraryExample adresJdbc użytkownik hasło [pierwszyId]; tabele: getdate.sql, Pos.sql, kk20.sql.
 */
public class Kk20LibraryExample {

    private static final String[] GROUP_FLAGS = { "AllowSupplierAddOnShop", "AllowReceiverAddOnShop",
            "AllowProducerAddOnShop", "AllowOrdinaryClientAddOnShop", "AllowShopInChainAddOnShop",
            "AllowSupplierEditOnShop", "AllowReceiverEditOnShop", "AllowProducerEditOnShop",
            "AllowOrdinaryClientEditOnShop", "AllowShopInChainEditOnShop", "AllowSupplierImportCentral",
            "AllowReceiverImportCentral", "AllowProducerImportCentral", "AllowOrdinaryClientImportCentral",
            "AllowShopInChainImportCentral", "AllowSupplierImportShop", "AllowReceiverImportShop",
            "AllowProducerImportShop", "AllowOrdinaryClientImportShop", "AllowShopInChainImportShop",
            "CreateVatRateChangeDocument", "IsCentralStore", "IsDeleted" };
    private static final String[] GROUP_NUMBERS = { "AllowProductWithStandardBarcodeAddOnShop",
            "AllowProductWithOwnBarcodeAddOnShop", "AllowProductWithWeightBarcodeAddOnShop",
            "AllowProductWithStandardBarcodeEditOnShop", "AllowProductWithOwnBarcodeEditOnShop",
            "AllowProductWithWeightBarcodeEditOnShop", "AllowProductWithStandardBarcodeEditSellPriceOnShop",
            "ProductWithStandardBarcodeSellPriceMaxPercent", "AllowProductWithOwnBarcodeEditSellPriceOnShop",
            "ProductWithOwnBarcodeSellPriceMaxPercent", "AllowProductWithWeightBarcodeEditSellPriceOnShop",
            "ProductWithWeightBarcodeSellPriceMaxPercent", "AllowProductWithStandardBarcodeEditBuyPriceOnShop",
            "ProductWithStandardBarcodeBuyPriceMaxPercent", "AllowProductWithOwnBarcodeEditBuyPriceOnShop",
            "ProductWithOwnBarcodeBuyPriceMaxPercent", "AllowProductWithWeightBarcodeEditBuyPriceOnShop",
            "ProductWithWeightBarcodeBuyPriceMaxPercent", "PricePolicyOnShopSellPrice", "PricePolicyOnShopBuyPrice",
            "PricePolicyOnShopBuyPriceMaxPercent", "PricePolicyOnShopBuyContract",
            "PricePolicyOnShopBuyContractMaxPercent", "ProductsWithStandardBarcodeCentralImportMode",
            "ProductsWithOwnBarcodeCentralImportMode", "ProductsWithWeightBarcodeCentralImportMode",
            "ProductsWithStandardBarcodeShopImportMode", "ProductsWithOwnBarcodeShopImportMode",
            "ProductsWithWeightBarcodeShopImportMode", "ProductImportToShopBuyPriceChange",
            "ProductImportToShopSellPriceChange" };

    public static void main(String[] args) throws Exception {
        DbConnection conn = new ConnectionFactory(args[0], args[1], args[2]).getConnection();
        try {
            run(conn, args.length > 3 ? Integer.parseInt(args[3]) : 1000, System.out);
        } finally {
            conn.close();
        }
    }

    /** Zapis i odczyt w każdym trybie; identyfikatory nadawane przez program: od firstId (po 10 na tryb). */
    private static void run(DbConnection conn, int firstId, PrintStream out) throws Exception {
        DictionaryLookup lookup = new DictionaryLookup();
        ProviderHolder.setProvider(lookup);
        PosDao.setConnection(lookup);
        String identity = conn.getIdentityQuery();
        // SET IDENTITY_INSERT ... ON tylko w MS SQL; MariaDB przyjmuje jawne identyfikatory bez niego
        boolean identityInsert = conn.getDbType() == DbType.MS_SQL_SERVER;
        for (int pass = 1; pass <= 2; pass++) {
            for (SyncMode mode : SyncMode.values()) {
                int id = firstId + 10 * mode.ordinal();
                String tag = "KK20-" + id;
                // przebieg 1: nowe rekordy (NORMAL bez identyfikatorów, pozostałe tryby z nimi);
                // przebieg 2: te same rekordy ze zmienioną nazwą i datą zmiany z 2000 roku
                String name = pass == 1 ? mode.name() : mode.name() + " (2)";
                DateTimeValue changed = pass == 1 ? DateUtils.now() : DateUtils.date(2000, 1, 1);
                Integer newId = mode != SyncMode.NORMAL ? Integer.valueOf(id) : null;
                out.println("== przebieg " + pass + ", tryb " + mode);
                try {
                    ResultMap group = new ResultMap().put("Name", "Grupa " + name).put("ExternalId", tag)
                            .put("VatRateChangeDate", null).put("Creation", changed).put("LastUpdate", changed);
                    for (String f : GROUP_FLAGS)
                        group.put(f, false);
                    for (String f : GROUP_NUMBERS)
                        group.put(f, 0);
                    group.put("ShopGroupId", pass == 1 ? lookup.lookup(newId)
                            : ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, conn, false).getRef("ShopGroupId"));
                    ShopGroupDbLib.writeShopGroup(group, conn, identity, mode, identityInsert, false);
                    DataRecord readGroup = ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, conn, false);
                    out.println("grupa sklepów " + readGroup.getRef("ShopGroupId") + ": " + readGroup.getString("Name"));

                    int operatorId = id + 1;
                    if (pass == 1) // biblioteka nie zapisuje operatora, tylko jego przypisanie do sklepu
                        DbUtil.execute(conn, "insert into Operator (OperatorId, Name, LastUpdate) values (:Tag, 'Operator', getdate())",
                                DbUtil.paramList("Tag", operatorId), "", false);
                    ResultMap shop = new ResultMap().put("ShopType", 1).put("Name", "Sklep " + name).put("ShortName", tag)
                            .put("NIP", "5250000000").put("Number", id % 100).put("SerialNo", tag)
                            .put("CustomerId", lookup.lookup()).put("IsDeleted", false).put("GroupId", readGroup.getRef("ShopGroupId"))
                            .put("IsFullNextExport", true).put("Creation", changed).put("LastUpdate", changed)
                            .put("Operators", list(new ResultMap().put("OperatorId", lookup.lookup(operatorId))))
                            .put("OldOperators", list());
                    if (pass == 2)
                        shop.put("ShopId", lookup.lookup(find(conn, "select ShopId as Id from Shop where SerialNo = :Tag", tag).getInt("Id")));
                    else if (newId != null)
                        shop.put("ShopId", lookup.lookup(id + 2));
                    DocumentRef shopId = ShopDao.writeShop(shop, conn, identity, mode, identityInsert, lookup, false).getRef("ShopId");
                    DataRecord readShop = ShopDao.readShopById(shopId, conn, lookup, false);
                    DataRecord operators = find(conn, "select count(*) as Id from OperatorShops where ShopId = :Tag and IsActive = 1",
                            readShop.getRef("ShopId").getId());
                    out.println("sklep " + readShop.getRef("ShopId") + ": " + readShop.getString("Name") + ", grupa "
                            + readShop.getRef("GroupId") + ", operatorów " + operators.getInt("Id")
                            + ", pełny eksport " + readShop.getBoolean("IsFullNextExport"));

                    // klient: przy drugim zapisie rekord odczytany z bazy (z identyfikatorem klienta i karty)
                    DataRecord customer = new ResultMap().put("CustomerId", lookup.lookup()).put("City", "Gdańsk")
                            .put("NIP", "5840000000").put("Shop", false).put("Customer", true)
                            .put("Cards", list(new ResultMap().put("CardCode", tag).put("Lock", false)));
                    if (pass == 2)
                        customer = CustomerDataAccess.readCustomerByExternalId(tag, conn, lookup);
                    customer = DbValues.merge(customer, new ResultMap().put("Name", "Klient " + name)
                            .put("CustomerExtId", tag).put("ShopIdJD", readShop.getRef("ShopId")));
                    DataRecord readCustomer = CustomerDataAccess.writeCustomer(customer, conn, identity, SyncMode.NORMAL,
                            identityInsert, false, lookup, true);
                    out.println("klient " + readCustomer.getRef("CustomerId") + ": " + readCustomer.getString("Name")
                            + ", sklep " + readCustomer.getRef("ShopIdJD") + ", kart " + readCustomer.getList("Cards").size());

                    PosDao.writePosGroup(new ResultMap().put("PosGroupId", lookup.lookup(id + 3)).put("Name", "Kasy " + name)
                            .put("IsDeleted", false), conn, identity, false, identityInsert);
                    ResultMap pos = new ResultMap().put("PosGroupId", lookup.lookup(id + 3)).put("PosPremiumType", 1)
                            .put("Name", "Kasa " + name).put("IsDeleted", false).put("Number", 1).put("externalId", tag)
                            .put("Creation", changed).put("LastUpdate", changed)
                            .put("PrinterId", pass == 2 ? PosDao.readPosByExternalId(conn, tag, lookup, false).getRef("PrinterId")
                                    : lookup.lookup(newId != null ? newId + 4 : null));
                    PosDao.writePos(conn, pos, identity, mode, identityInsert, false);
                    DataRecord readPos = PosDao.readPosByExternalId(conn, tag, lookup, false);
                    out.println("kasa " + readPos.getRef("PrinterId") + ": " + readPos.getString("Name") + ", grupa "
                            + readPos.getRef("PosGroupId"));
                } catch (Exception e) {
                    out.println("błąd: " + e.getMessage().replaceFirst(" \\[.*", ""));
                }
            }
        }
    }

    private static JsonArray list(DataRecord... records) {
        JsonArray list = new JsonArray(JsonType.STRUCT);
        for (DataRecord r : records)
            list.add(r);
        return list;
    }

    private static DataRecord find(DbConnection conn, String sql, Object value) {
        return DbUtil.querySingle(conn, sql, DbUtil.paramList("Tag", value), null, false);
    }
}
