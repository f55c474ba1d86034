package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import unnamed.KontoPowiazanie;
import unnamed.Shop;
import unnamed.SklepDost;
import unnamed.ShopLoyaltyCard;
import unnamed.StoreAccount;
import unnamed.StoreContractor;
import unnamed.ShopAccountLink;
import unnamed.ShopPrintMagSplit;
import unnamed.StockPairMap;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.ResultCursor;
import unnamed.JsonException;
import unnamed.DbValues;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.AppLogger;
import unnamed.Card;
import unnamed.ReplicationSettings;
import unnamed.ConfigMode;
import unnamed.Account;
import unnamed.Kontrahent;
import unnamed.ImportOptions;

public class ReplicationService {

    private StockPairMap pairMap = null;
    private Integer selectedId = null;
    private HashMap cache2 = new HashMap<>();
    private HashMap accountsByKey = new HashMap<>();
    private boolean running = false;
    private int currentIndex = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit printMagSplit = null;
    private HashMap shopMap = null;
    private ArrayList entries = null;
    private int counter = 0;
    private Shop currentShop = null;
    private ReplicationSettings settings = null;
    private ImportOptions contractFields = null;
    private boolean cancelled = false;
    private boolean finished = false;
    private AppLogger logger = null;
    private ConnectionFactory connectionFactory = null;
    private ArrayList pendingRecords = new ArrayList<>();
    private ArrayList deferredLinks = new ArrayList<>();
    private ArrayList pendingKontoLojLinks = new ArrayList<>();

    // Resolves the account for a replicated store account, optionally creating one.
    private Integer resolveOrCreateAccount(DbConnection connection, DataRecord record) throws Exception {
        if (settings.getCustomerLinkMode() == ConfigMode.NieTworzyc) {
            return null;
        }
        Integer accountId = null;
        boolean kartyZapisane = false;
        int centralAccountId = -1;
        if (record.hasField("CentrKontoId")) {
            if (record.getValue("CentrKontoId") != null) centralAccountId = DbValues.toInt(record.getValue("CentrKontoId"));
        }
        if (centralAccountId != -1) {
            Account account = Account.load(connection, centralAccountId, false);
            if (account != null) accountId = account.getId();
        }
        Integer shopId = currentShop.getId();
        Integer contractorId = StoreContractor.findContractorId(
            connection, shopId, Integer.valueOf(DbValues.toInt(record.getValue("KontrId"))), false
        );
        if (contractorId == null) return null;
        if (accountId == null && record.hasField("KartaLoj")) {
            DataRecordList cards = record.getList("KartaLoj");
            for (int i = 0; i < cards.size(); i++) {
                DataRecord card = (DataRecord) cards.get(i);
                Account account = Account.findByCardCode(
                    connection, card.getString("KodKarty"), contractorId, true, false
                );
                if (account == null) {
                    account = Account.findByCardCode(
                        connection, card.getString("KodKarty"), contractorId, false, false
                    );
                }
                if (account != null) {
                    accountId = account.getId();
                    break;
                }
            }
        }
        Card existingCard = null;
        if (accountId == null) {
            if (Account.findByContractor(connection, contractorId.intValue(), true, false).size() == 0) {
                try {
                    Account newAccount = new Account(record);
                    newAccount.setId((Integer) null);
                    newAccount.setContractorId(contractorId);
                    newAccount.setSourceId(null);
                    newAccount.save(false, connection, false);
                    accountId = newAccount.getId();
                    DataRecordList cards = record.getList("KartaLoj");
                    for (int i = 0; i < cards.size(); i++) {
                        DataRecord cardRecord = (DataRecord) cards.get(i);
                        Card card = new Card(cardRecord);
                        card.setId((Integer) null);
                        card.setAccountId(newAccount.getId());
                        card.setLinkedCardId((Integer) null);
                        card.save(false, connection, false);
                        existingCard = card;
                    }
                    if (record.hasField("PowKontLoj")) {
                        DataRecordList links = record.getList("PowKontLoj");
                        for (int i = 0; i < links.size(); i++) {
                            DataRecord linkRecord = (DataRecord) links.get(i);
                            Integer oldAccountId = DbValues.toInt(linkRecord.getValue("StareKontoId"));
                            KontoPowiazanie link = new KontoPowiazanie(linkRecord);
                            link.setAccountId(newAccount.getId());
                            StoreAccount storeAccount = StoreAccount.find(
                                connection, shopId.intValue(), oldAccountId.intValue(), false
                            );
                            if (storeAccount != null) {
                                link.setLinkedAccountId(storeAccount.getAccountId());
                                link.save(true, connection, false);
                            } else {
                                link.setLinkedAccountId(oldAccountId);
                                pendingKontoLojLinks.add(link);
                            }
                        }
                    }
                } catch (DbException e) {
                    logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
                }
            }
        } else if (!contractFields.isInsertDisabled()) {
            DataRecordList cards = record.getList("KartaLoj");
            for (int i = 0; i < cards.size(); i++) {
                DataRecord cardRecord = (DataRecord) cards.get(i);
                Card card = new Card(cardRecord);
                if (card.getCentralId() != null) continue;
                Integer existingId = Card.findId(
                    connection, card.getCode(), card.getKind(), card.getScope(), true, false
                );
                if (existingId != null) continue;
                if (card.getNote() != null) continue;
                card.setId((Integer) null);
                card.setAccountId(accountId);
                card.setLinkedCardId((Integer) null);
                card.save(false, connection, false);
                kartyZapisane = true;
                existingCard = card;
            }
        }
        if (existingCard != null) {
            Kontrahent contractor = Kontrahent.load(connection, contractorId, false);
            if (contractor != null) {
                contractor.clearLoyaltyCard();
                contractor.setCardCode(existingCard.getCode());
                contractor.save(true, connection, false);
            }
        }
        if (accountId != null && !contractFields.isUpdateDisabled()) {
            try {
                DataRecordList cards = record.getList("KartaLoj");
                for (int i = 0; i < cards.size(); i++) {
                    DataRecord cardRecord = (DataRecord) cards.get(i);
                    Card card = new Card(cardRecord);
                    if (card.getNote() == null) continue;
                    if (card.getCentralId() != null) {
                        Card existing = Card.load(connection, card.getCentralId().intValue(), false);
                        if (existing.getNote() == null) {
                            existing.setNote(card.getNote());
                            existing.save(true, connection, false);
                            kartyZapisane = true;
                        }
                    } else {
                        Integer existingId = Card.findId(
                            connection, card.getCode(), card.getKind(), card.getScope(), true, false
                        );
                        if (existingId != null) {
                            Card existing = Card.load(connection, existingId.intValue(), false);
                            if (existing.getNote() == null) {
                                existing.setNote(card.getNote());
                                existing.save(true, connection, false);
                                kartyZapisane = true;
                            }
                        }
                    }
                }
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        if (kartyZapisane) {
            Account.markChanged(connection, accountId.intValue(), false);
        }
        return accountId;
    }

    // Resolves or creates the account for a replicated StoreAccount entity.
    private Integer resolveStoreAccount(DbConnection connection, StoreAccount storeAccount,
            int centralAccountId, ArrayList cardCodes, Shop shop, boolean kartyZapisane) throws Exception {
        if (settings.getCustomerLinkMode() == ConfigMode.NieTworzyc) {
            return null;
        }
        Integer accountId = null;
        Integer storeAccountExternalId = storeAccount.getShopAccountId();
        StoreAccount existingStoreAccount = StoreAccount.find(
            connection, shop.getId().intValue(), storeAccountExternalId.intValue(), false
        );
        if (existingStoreAccount != null) {
            accountId = existingStoreAccount.getAccountId();
        }
        if (kartyZapisane) {
            return accountId;
        }
        if (accountId == null && centralAccountId != -1) {
            Account account = Account.load(connection, centralAccountId, false);
            if (account != null) accountId = account.getId();
        }
        Integer localContractorId = storeAccount.getContractorId();
        Integer contractorId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (contractorId == null) return null;
        if (accountId == null && cardCodes != null) {
            for (int i = 0; i < cardCodes.size(); i++) {
                ShopLoyaltyCard card = (ShopLoyaltyCard) cardCodes.get(i);
                String cardCode = card.getCode();
                Account account = Account.findByCardCode(connection, cardCode, contractorId, true, false);
                if (account == null) {
                    account = Account.findByCardCode(connection, cardCode, contractorId, false, false);
                }
                if (account != null) {
                    accountId = account.getId();
                    break;
                }
            }
        }
        if (accountId == null && !contractFields.isInsertDisabled()
                && Account.findByContractor(connection, contractorId.intValue(), true, false).size() == 0) {
            try {
                Account newAccount = new Account(storeAccount.getRecord());
                newAccount.setId((Integer) null);
                newAccount.setContractorId(contractorId);
                newAccount.setSourceId(null);
                newAccount.save(false, connection, false);
                accountId = newAccount.getId();
                for (int i = 0; i < cardCodes.size(); i++) {
                    ShopLoyaltyCard cardRecord = (ShopLoyaltyCard) cardCodes.get(i);
                    Card card = new Card(cardRecord.getRecord());
                    card.setId((Integer) null);
                    card.setAccountId(newAccount.getId());
                    card.setLinkedCardId((Integer) null);
                    card.save(false, connection, false);
                }
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return accountId;
    }

    // Resolves the account to link for an incoming record.
    private Integer resolveAccountForRecord(DbConnection connection, DataRecord record, Shop shop)
            throws Exception {
        if (settings.getCustomerLinkMode() == ConfigMode.NieTworzyc) {
            return null;
        }
        Integer accountId = null;
        int centralAccountId = -1;
        Integer accountExternalId = DbValues.toInt(record.getValue("KontoId"));
        StoreAccount storeAccount = StoreAccount.find(
            connection, shop.getId().intValue(), accountExternalId.intValue(), false
        );
        if (storeAccount != null) {
            accountId = storeAccount.getAccountId();
        }
        if (accountId == null) {
            if (record.hasField("CentrKontoId")) {
                if (record.getValue("CentrKontoId") != null) centralAccountId = DbValues.toInt(record.getValue("CentrKontoId"));
            }
            if (centralAccountId != -1) {
                Account account = Account.load(connection, centralAccountId, false);
                if (account != null) accountId = account.getId();
            }
        }
        Integer localContractorId = DbValues.toInt(record.getValue("KontrId"));
        Integer contractorId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (contractorId == null) return null;
        String centerCardCode = "";
        if (accountId == null && settings.isCcAgreementByKth()) {
            DataRecordList cards = record.getList("KartaLoj");
            if (record.hasField("CentrKartaLoj") && record.getList("CentrKartaLoj").size() > 0) {
                cards = record.getList("CentrKartaLoj");
            }
            for (int i = 0; i < cards.size(); i++) {
                DataRecord card = (DataRecord) cards.get(i);
                String cardCode = card.getString("KodKarty");
                Account account = Account.findByCardCode(connection, cardCode, contractorId, true, false);
                if (account == null) {
                    account = Account.findByCardCode(connection, cardCode, contractorId, false, false);
                }
                if (account != null) {
                    accountId = account.getId();
                    break;
                }
            }
        }
        if (accountId == null && settings.getCustomerLinkMode() == ConfigMode.ZIstniejacymiLubZakladacNowe) {
            try {
                Account newAccount = new Account(record);
                newAccount.setId((Integer) null);
                newAccount.setContractorId(contractorId);
                newAccount.setSourceId(null);
                newAccount.save(false, connection, false);
                accountId = newAccount.getId();
                DataRecordList cards = record.getList("KartaLoj");
                if (record.hasField("CentrKartaLoj") && record.getList("CentrKartaLoj").size() > 0) {
                    cards = record.getList("CentrKartaLoj");
                }
                for (int i = 0; i < cards.size(); i++) {
                    DataRecord cardRecord = (DataRecord) cards.get(i);
                    Card card = new Card(cardRecord);
                    card.setId((Integer) null);
                    card.setAccountId(newAccount.getId());
                    card.setLinkedCardId((Integer) null);
                    card.save(false, connection, false);
                }
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return accountId;
    }

    // Saves linked store-account rows for a shop/store replication batch.
    public void saveStoreAccounts(int shopScopeId, DataRecordList records) throws Exception {
        DbConnection connection = connectionFactory.getConnection();
        StoreAccount statusStoreAccount = null;
        try {
            connection.beginTransaction();
            for (int i = 0; i < records.size(); i++) {
                statusStoreAccount = null;
                DataRecord record = (DataRecord) records.get(i);
                StoreAccount storeAccount = new StoreAccount(record);
                statusStoreAccount = storeAccount;
                Integer accountId = null;
                Integer storeId = getOptionalId(record, "SklepId");
                Shop shop = null;
                if (storeId != null && shopMap != null) {
                    shop = getStore(storeId.intValue());
                    shopScopeId = shop.getId();
                    if (!isBusy()) {
                        accountId = resolveAccountForRecord(connection, record, shop);
                    }
                } else {
                    accountId = resolveOrCreateAccount(connection, record);
                }
                storeAccount.setAccountId(accountId);
                storeAccount.setShopId(Integer.valueOf(shopScopeId));
                storeAccount.setContractorId(Integer.valueOf(DbValues.toInt(record.getValue("KontrId"))));
                storeAccount.setShopAccountId(Integer.valueOf(DbValues.toInt(record.getValue("KontoId"))));
                storeAccount.save(true, connection, false);
                HashMap existingCards = null;
                if (record.hasField("KartaLoj")) {
                    existingCards = new HashMap();
                    ArrayList cards = ShopLoyaltyCard.listForAccount(
                        connection, shopScopeId, storeAccount.getShopAccountId().intValue(), false
                    );
                    for (int j = 0; j < cards.size(); j++) {
                        ShopLoyaltyCard card = (ShopLoyaltyCard) cards.get(j);
                        existingCards.put(card.getCardId(), "1");
                    }
                    DataRecordList cardRecords = record.getList("KartaLoj");
                    for (int j = 0; j < cardRecords.size(); j++) {
                        DataRecord cardRecord = (DataRecord) cardRecords.get(j);
                        ShopLoyaltyCard loyaltyCard = new ShopLoyaltyCard(cardRecord);
                        loyaltyCard.setShopId(Integer.valueOf(shopScopeId));
                        loyaltyCard.setAccountId(Integer.valueOf(DbValues.toInt(cardRecord.getValue("KontoId"))));
                        loyaltyCard.setCardId(Integer.valueOf(DbValues.toInt(cardRecord.getValue("KartaId"))));
                        loyaltyCard.save(true, connection, false);
                        existingCards.remove(loyaltyCard.getCardId());
                    }
                }
                if (existingCards != null) {
                    Iterator cardIterator = existingCards.keySet().iterator();
                    while (cardIterator.hasNext()) {
                        Integer cardId = (Integer) cardIterator.next();
                        ShopLoyaltyCard.delete(
                            connection, shopScopeId, cardId.intValue(), false
                        );
                    }
                }
                HashMap existingLinks = null;
                if (record.hasField("PowKontLoj")) {
                    existingLinks = ShopAccountLink.mapForAccount(
                        connection, shopScopeId, storeAccount.getShopAccountId().intValue(), false
                    );
                    DataRecordList links = record.getList("PowKontLoj");
                    for (int j = 0; j < links.size(); j++) {
                        DataRecord linkRecord = (DataRecord) links.get(j);
                        ShopAccountLink link = new ShopAccountLink(linkRecord);
                        link.setShopId(Integer.valueOf(shopScopeId));
                        link.setNewAccountId(Integer.valueOf(DbValues.toInt(linkRecord.getValue("NoweKontoId"))));
                        link.setOldAccountId(Integer.valueOf(DbValues.toInt(linkRecord.getValue("StareKontoId"))));
                        if (StoreAccount.find(connection, link.getShopId().intValue(), link.getNewAccountId().intValue(), false) != null
                                && StoreAccount.find(connection, link.getShopId().intValue(), link.getLinkedAccountId().intValue(), false) != null) {
                            link.save(true, connection, false);
                        } else {
                            deferredLinks.add(link);
                        }
                        existingLinks.remove(link.getOldAccountId());
                    }
                }
                if (existingLinks != null) {
                    Iterator linkIterator = existingLinks.keySet().iterator();
                    while (linkIterator.hasNext()) {
                        Object linkKey = linkIterator.next();
                        ShopAccountLink link = (ShopAccountLink) existingLinks.get(linkKey);
                        ShopAccountLink.delete(
                            connection, shopScopeId, link.getNewAccountId().intValue(), link.getOldAccountId().intValue(), false
                        );
                    }
                }
            }
            connection.commit();
        } catch (Throwable e) {
            connection.rollback();
            String message = "[TKK1Db.zapiszKontoLojZeSklepu] ";
            if (statusStoreAccount != null) {
                message += " SklepId=" + statusStoreAccount.getShopId();
                message += " SklepKontoId=" + statusStoreAccount.getShopAccountId();
            }
            message += "\r\n" + e.getMessage();
            throw new Exception(message, e);
        } finally {
            connection.close();
        }
    }

    // Saves supplier-product links for a shop/store replication batch.
    public void saveSupplierProducts(int shopScopeId, DataRecordList records) throws Exception {
        DbConnection connection = connectionFactory.getConnection();
        try {
            connection.beginTransaction();
            for (int i = 0; i < records.size(); i++) {
                DataRecord record = (DataRecord) records.get(i);
                Integer contractorId = DbValues.toInt(record.getValue("KontrId"));
                Integer storeId = getOptionalId(record, "SklepId");
                Shop shop = null;
                if (storeId != null && shopMap != null) {
                    shop = getStore(storeId.intValue());
                    shopScopeId = shop.getId();
                }
                HashMap existingItems = null;
                boolean syncSupplierProducts = record.hasField("KontrDostawca");
                if (syncSupplierProducts) {
                    existingItems = new HashMap();
                    ResultCursor products = SklepDost.openForContractor(
                        connection, shopScopeId, contractorId.intValue(), false
                    );
                    while (products.next()) {
                        existingItems.put(products.getRow().getField("SklepTowId"), "1");
                    }
                    products.close();
                    DataRecordList links = record.getList("KontrDostawca");
                    for (int j = 0; j < links.size(); j++) {
                        DataRecord linkRecord = (DataRecord) links.get(j);
                        SklepDost supplierProduct = new SklepDost(linkRecord);
                        supplierProduct.setShopId(shopScopeId);
                        supplierProduct.setContractorId(DbValues.toInt(linkRecord.getValue("KontrId")));
                        supplierProduct.setProductId(DbValues.toInt(linkRecord.getValue("TowId")));
                        supplierProduct.save(true, connection, false);
                        existingItems.remove(Integer.valueOf(supplierProduct.getShopProductId()));
                    }
                }
                if (existingItems != null) {
                    Iterator productIterator = existingItems.keySet().iterator();
                    while (productIterator.hasNext()) {
                        Object productId = productIterator.next();
                        SklepDost.delete(
                            connection,
                            shopScopeId,
                            contractorId.intValue(),
                            ((Integer) productId).intValue(),
                            false
                        );
                    }
                }
            }
            connection.commit();
        } catch (Throwable e) {
            connection.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            connection.close();
        }
    }

    // Resolves or creates the partner row for a replicated store contractor entry.
    private Integer resolvePartner(DbConnection connection, StoreContractor storeContractor,
            PartnerSpec partnerSpec, int partnerFlags, Shop shop, boolean kartyZapisane) throws DbException, JsonException {
        if (settings.getCustomerLinkMode() == ConfigMode.NieTworzyc) {
            return null;
        }
        Integer partnerId = null;
        boolean stable = true;
        if (storeContractor.getStableFlag().intValue() == 0) {
            stable = false;
        }
        Integer localContractorId = storeContractor.getStoreContractorId();
        partnerId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (kartyZapisane) return partnerId;
        if (partnerId == null && partnerSpec.centralId != -1) {
            partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(partnerSpec.centralId), false);
        }
        if (partnerId == null && shouldUseDefaultContractor(
                storeContractor.getCardCode(),
                storeContractor.getKind().intValue(),
                storeContractor.getStatus().intValue(),
                partnerFlags
        )) {
            partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(settings.getStableClientsReplicationMode()), false);
        }
        String nip = "";
        if (partnerId == null) {
            nip = storeContractor.getNip();
            if (partnerSpec.nip.length() > 0) nip = partnerSpec.nip;
            String cleanNip = nip.replaceAll("[^0-9]", "");
            if (settings.replicatesCustomerValidNipOnly() && cleanNip.length() < 10) cleanNip = "";
            if (cleanNip.length() > 0) {
                partnerId = Kontrahent.findIdByNipWithStatus(connection, nip, false, false, null, stable);
            }
        }
        String kartaLoj = "";
        if (partnerId == null && settings.isCcAgreementByKth()) {
            if (partnerSpec.cardCodes.size() > 0) {
                for (int i = 0; i < partnerSpec.cardCodes.size(); i++) {
                    partnerId = Kontrahent.findIdByCardCodeWithStatus(
                        connection, (String) partnerSpec.cardCodes.get(i), false, false, null, stable
                    );
                    if (partnerId != null) break;
                }
            } else {
                kartaLoj = storeContractor.getCardCode();
                if (partnerSpec.cardCode.length() > 0) kartaLoj = partnerSpec.cardCode;
                if (kartaLoj.length() > 0) {
                    partnerId = Kontrahent.findIdByCardCodeWithStatus(connection, kartaLoj, false, false, null, stable);
                }
            }
        }
        if (nip.length() == 0 && kartaLoj.length() == 0) return partnerId;
        if (partnerId == null && settings.getCustomerLinkMode() == ConfigMode.ZIstniejacymiLubZakladacNowe) {
            try {
                Kontrahent partner = new Kontrahent(storeContractor.getRecord());
                partner.setId((Integer) null);
                if (partnerSpec.cardCode.length() > 0) partner.setCardCode(partnerSpec.cardCode);
                if (partnerSpec.name.length() > 0) partner.setName(partnerSpec.name);
                if (partnerSpec.nip.length() > 0) partner.setNip(partnerSpec.nip);
                if (partnerSpec.street.length() > 0) partner.setStreet(partnerSpec.street);
                if (partnerSpec.postalCode.length() > 0) partner.setPostalCode(partnerSpec.postalCode);
                if (partnerSpec.city.length() > 0) partner.setCity(partnerSpec.city);
                if (shouldUseDefaultContractor(
                        storeContractor.getCardCode(),
                        storeContractor.getKind().intValue(),
                        storeContractor.getStatus().intValue(),
                        partnerFlags
                )) {
                    clearContractorData(partner);
                }
                partner.save(false, connection, false);
                partnerId = partner.getId();
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return partnerId;
    }

    // Resolves or creates the partner row for name/address-style replicated contractor data.
    private Integer resolvePartnerByNames(DbConnection connection, StoreContractor storeContractor,
            ArrayList nipValues, Shop shop) throws DbException, JsonException {
        if (settings.getCustomerLinkMode() == ConfigMode.NieTworzyc) {
            return null;
        }
        Integer partnerId = null;
        int centralId = -1;
        Integer localContractorId = storeContractor.getLocalContractorId();
        String cardCode = storeContractor.getCardCode();
        String customerName = storeContractor.getName();
        String street = storeContractor.getStreet();
        String postalCode = storeContractor.getPostalCode();
        String city = storeContractor.getCity();
        String nip = storeContractor.getNip();
        partnerId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (partnerId == null) {
            if (storeContractor.getCentralId() != null) centralId = storeContractor.getCentralId();
            if (centralId != -1) {
                partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(centralId), false);
            }
        }
        int kontrahentStaly = 0;
        if (nipValues != null && nipValues.size() > 0) kontrahentStaly = 1;
        if (partnerId == null && shouldUseDefaultContractor(
                storeContractor.getCardCode(),
                storeContractor.getKind().intValue(),
                storeContractor.getStatus().intValue(),
                kontrahentStaly
        )) {
            partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(settings.getStableClientsReplicationMode()), false);
        }
        String nipKlienta = "";
        if (partnerId == null) {
            nipKlienta = storeContractor.getNip();
            if (nip.length() > 0) nipKlienta = nip;
            String cleanNip = nipKlienta.replaceAll("[^0-9]", "");
            if (settings.replicatesCustomerValidNipOnly() && cleanNip.length() < 10) cleanNip = "";
            if (cleanNip.length() > 0) {
                partnerId = Kontrahent.findIdByNip(connection, nipKlienta, false, false, null);
            }
        }
        String kartaLoj = "";
        if (partnerId == null && settings.isCcAgreementByKth()) {
            if (nipValues != null) {
                for (int i = 0; i < nipValues.size(); i++) {
                    partnerId = Kontrahent.findIdByCardCode(connection, (String) nipValues.get(i), false, false, null);
                    if (partnerId != null) break;
                }
            } else {
                kartaLoj = storeContractor.getCardCode();
                if (cardCode.length() > 0) kartaLoj = cardCode;
                if (kartaLoj.length() > 0) {
                    partnerId = Kontrahent.findIdByCardCode(connection, kartaLoj, false, false, null);
                }
            }
        }
        if (nipKlienta.length() == 0 && kartaLoj.length() == 0) return partnerId;
        if (partnerId == null && settings.getCustomerLinkMode() == ConfigMode.ZIstniejacymiLubZakladacNowe) {
            try {
                Kontrahent partner = new Kontrahent(storeContractor.getRecord());
                partner.setId((Integer) null);
                if (cardCode.length() > 0) partner.setCardCode(cardCode);
                if (customerName.length() > 0) partner.setName(customerName);
                if (nip.length() > 0) partner.setNip(nip);
                if (street.length() > 0) partner.setStreet(street);
                if (postalCode.length() > 0) partner.setPostalCode(postalCode);
                if (city.length() > 0) partner.setCity(city);
                if (shouldUseDefaultContractor(
                        storeContractor.getCardCode(),
                        storeContractor.getKind().intValue(),
                        storeContractor.getStatus().intValue(),
                        kontrahentStaly
                )) {
                    clearContractorData(partner);
                }
                partner.save(false, connection, false);
                partnerId = partner.getId();
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return partnerId;
    }

}
