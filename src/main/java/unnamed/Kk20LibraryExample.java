/*
 * Command-line demo that opens one connection from the JDBC URL, user and password. It installs a
 * DictionaryLookup as the provider for both ProviderHolder and PosDao, then writes each entity and
 * reads it straight back, printing one line per step. Ids come from the optional first id: the
 * group uses it, and the operator, shop, POS group and POS use it plus 1 to 4, all sharing the tag
 * KK20-id. The writes must run in this order, because the shop needs the group's returned id and
 * the customer needs the shop's. The connection is closed in finally whichever step fails.
 */
package unnamed;

import pl.com.galnolix.pos72db.PosDao;
import pl.com.galnolix.pos72db.SyncMode;

/**
 * Przykład użycia biblioteki zapisu bazy centralnej KK2.0: zapisuje i odczytuje grupę sklepów, sklep z operatorem,
 * klienta, grupę kas i kasę, a potem zapisuje grupę drugi raz w dwóch trybach synchronizacji.
 * Uruchomienie: Kk20LibraryExample adresJdbc użytkownik hasło [pierwszyId]; tabele: getdate.sql, Pos.sql, kk20.sql.
 */
public class Kk20LibraryExample {

    /**
     * Boolean permission columns of a shop group; shopGroup sets each one to false.
     */
    static final String[] GROUP_FLAGS = { "AllowSupplierAddOnShop", "AllowReceiverAddOnShop",
            "AllowProducerAddOnShop", "AllowOrdinaryClientAddOnShop", "AllowShopInChainAddOnShop",
            "AllowSupplierEditOnShop", "AllowReceiverEditOnShop", "AllowProducerEditOnShop",
            "AllowOrdinaryClientEditOnShop", "AllowShopInChainEditOnShop", "AllowSupplierImportCentral",
            "AllowReceiverImportCentral", "AllowProducerImportCentral", "AllowOrdinaryClientImportCentral",
            "AllowShopInChainImportCentral", "AllowSupplierImportShop", "AllowReceiverImportShop",
            "AllowProducerImportShop", "AllowOrdinaryClientImportShop", "AllowShopInChainImportShop",
            "CreateVatRateChangeDocument", "IsCentralStore", "IsDeleted" };
    /**
     * Numeric columns of a shop group; shopGroup sets each one to 0, so all of them carry a value.
     */
    static final String[] GROUP_NUMBERS = { "AllowProductWithStandardBarcodeAddOnShop",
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
        if (args.length < 3) {
            System.out.println("Użycie: Kk20LibraryExample adresJdbc użytkownik hasło [pierwszyId]");
            return;
        }
        // The optional fourth argument picks the first id. With the default 1000, the ids used are
        // 1000 to 1004 and the tag is KK20-1000.
        int id = args.length > 3 ? Integer.parseInt(args[3]) : 1000;
        String tag = "KK20-" + id;
        DbConnection conn = new ConnectionFactory(args[0], args[1], args[2]).getConnection();
        try {
            DictionaryLookup lookup = new DictionaryLookup();
            // The same lookup instance also goes to every DAO read and write below.
            ProviderHolder.setProvider(lookup);
            PosDao.setConnection(lookup);
            // The identity query of this database, passed to every write call.
            String identity = conn.getIdentityQuery();
            // SET IDENTITY_INSERT ... ON tylko w MS SQL; MariaDB przyjmuje jawne identyfikatory bez niego
            boolean identityInsert = conn.getDbType() == DbType.MS_SQL_SERVER;

            // The group's id is taken from the returned record, because the shop below points at
            // it through GroupId.
            DocumentRef groupId = ShopGroupDbLib.writeShopGroup(shopGroup(lookup.lookup(id), tag, "Grupa", DateUtils.now()), conn,
                    identity, SyncMode.SYNCHRONIZATION_WITH_CHECK, identityInsert, false).getRef("ShopGroupId");
            System.out.println("grupa sklepów " + groupId + ": " + ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, conn, false).getString("Name"));

            // biblioteka nie zapisuje operatora, tylko jego przypisanie do sklepu
            DbUtil.execute(conn, "insert into Operator (OperatorId, Name, LastUpdate) values (:Id, 'Operator', getdate())",
                    DbUtil.paramList("Id", id + 1), "", false);
            // The shop gets id+2, its Operators list holds the operator inserted above, and
            // OldOperators is an empty list.
            ResultMap shop = new ResultMap().put("ShopId", lookup.lookup(id + 2)).put("ShopType", 1).put("Name", "Sklep").put("ShortName", tag)
                    .put("NIP", "5250000000").put("Number", 1).put("SerialNo", tag).put("CustomerId", lookup.lookup()).put("IsDeleted", false)
                    .put("GroupId", groupId).put("IsFullNextExport", true).put("Creation", DateUtils.now()).put("LastUpdate", DateUtils.now())
                    .put("Operators", list(new ResultMap().put("OperatorId", lookup.lookup(id + 1)))).put("OldOperators", list());
            DocumentRef shopId = ShopDao.writeShop(shop, conn, identity, SyncMode.SYNCHRONIZATION_WITH_CHECK, identityInsert, lookup, false).getRef("ShopId");
            DataRecord readShop = ShopDao.readShopById(shopId, conn, lookup, false);
            System.out.println("sklep " + shopId + ": " + readShop.getString("Name") + ", grupa " + readShop.getRef("GroupId"));

            // klient: tylko w trybie NORMAL
            DataRecord customer = CustomerDataAccess.writeCustomer(new ResultMap().put("CustomerId", lookup.lookup()).put("Name", "Klient")
                    .put("CustomerExtId", tag).put("Shop", false).put("Customer", true).put("ShopIdJD", shopId)
                    .put("Cards", list(new ResultMap().put("CardCode", tag).put("Lock", false))), conn, identity, SyncMode.NORMAL,
                    identityInsert, false, lookup, true);
            // The customer is written in SyncMode.NORMAL and linked to the shop through ShopIdJD.
            // It is read back by the id from the returned record, because its CustomerId came from
            // lookup.lookup() without an argument.
            DataRecord readCustomer = CustomerDataAccess.readCustomerById(customer.getRef("CustomerId"), conn, false, lookup);
            System.out.println("klient " + customer.getRef("CustomerId") + ": " + readCustomer.getString("Name"));

            // The POS group gets id+3, and the POS written next names the same id as its
            // PosGroupId.
            PosDao.writePosGroup(new ResultMap().put("PosGroupId", lookup.lookup(id + 3)).put("Name", "Kasy").put("IsDeleted", false),
                    conn, identity, false, identityInsert);
            PosDao.writePos(conn, new ResultMap().put("PrinterId", lookup.lookup(id + 4)).put("PosGroupId", lookup.lookup(id + 3))
                    .put("PosPremiumType", 1).put("Name", "Kasa").put("IsDeleted", false).put("Number", 1).put("externalId", tag)
                    .put("Creation", DateUtils.now()).put("LastUpdate", DateUtils.now()), identity, SyncMode.SYNCHRONIZATION_WITH_CHECK, identityInsert, false);
            // The POS is read back by its external id, the tag, rather than by PrinterId.
            DataRecord readPos = PosDao.readPosByExternalId(conn, tag, lookup, false);
            System.out.println("kasa " + readPos.getRef("PrinterId") + ": " + readPos.getString("Name") + ", grupa " + readPos.getRef("PosGroupId"));

            // ta sama grupa drugi raz: SYNCHRONIZATION wstawia ją jeszcze raz, SYNCHRONIZATION_WITH_CHECK zmienia
            for (SyncMode mode : new SyncMode[] {SyncMode.SYNCHRONIZATION, SyncMode.SYNCHRONIZATION_WITH_CHECK}) {
                // Each mode has its own try, so a failure in SYNCHRONIZATION still lets
                // SYNCHRONIZATION_WITH_CHECK run. The printed message is cut at the first " ["
                // onward.
                try {
                    // Both rounds pass the existing groupId and the same tag, and only the name
                    // changes, to "Grupa " followed by the mode.
                    ShopGroupDbLib.writeShopGroup(shopGroup(groupId, tag, "Grupa " + mode, DateUtils.now()), conn, identity, mode, identityInsert, false);
                    System.out.println(mode + ": " + ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, conn, false).getString("Name"));
                } catch (Exception e) {
                    System.out.println(mode + ": błąd: " + e.getMessage().replaceFirst(" \\[.*", ""));
                }
            }
        } finally {
            conn.close();
        }
    }

    /** Grupa sklepów o identyfikatorze id (pusty: nadaje baza) i kodzie zewnętrznym tag, bez uprawnień sklepów. */
    static ResultMap shopGroup(DocumentRef id, String tag, String name, DateTimeValue changed) {
        // VatRateChangeDate is null, and Creation and LastUpdate both get the same timestamp.
        ResultMap group = new ResultMap().put("ShopGroupId", id).put("Name", name).put("ExternalId", tag)
                .put("VatRateChangeDate", null).put("Creation", changed).put("LastUpdate", changed);
        for (String f : GROUP_FLAGS)
            group.put(f, false);
        for (String f : GROUP_NUMBERS)
            group.put(f, 0);
        return group;
    }

    private static JsonArray list(DataRecord... records) {
        // Typed STRUCT so it can hold records; called with no arguments it gives the empty list
        // used for OldOperators.
        JsonArray list = new JsonArray(JsonType.STRUCT);
        for (DataRecord r : records)
            list.add(r);
        return list;
    }
}
