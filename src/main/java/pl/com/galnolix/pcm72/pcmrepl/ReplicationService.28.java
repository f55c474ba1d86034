package pl.com.galnolix.pcm72.pcmrepl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import unnamed.PromoLink;
import unnamed.UserRole;
import unnamed.ProductPromotion;
import unnamed.ItemParam;
import unnamed.ReceiptItem;
import unnamed.ReceiptItemDiscount;
import unnamed.VatRate;
import unnamed.ReceiptPayment;
import unnamed.RuleCode;
import unnamed.Manufacturer;
import unnamed.PriceList;
import unnamed.PriceListItem;
import unnamed.RegulaTekstRecord;
import unnamed.Unit;
import unnamed.UserConfig;
import unnamed.StoreAccess;
import unnamed.AdditionalDocSplit;
import unnamed.DocSplit;
import unnamed.DocumentLink;
import unnamed.AppRegistration;
import unnamed.AppKind;
import unnamed.RuleParam;
import unnamed.DocumentItem;
import unnamed.Shop;
import unnamed.ShopPanelDefinition;
import unnamed.ShopBank;
import unnamed.ShopRuleParam;
import unnamed.ResourceIndex;
import unnamed.ShopCardDefinition;
import unnamed.Taxpayer;
import unnamed.ProductGroup;
import unnamed.SklepDokWaluta;
import unnamed.SklepDost;
import unnamed.Document;
import unnamed.SklepEmail;
import unnamed.StoreDocumentItem;
import unnamed.StoreFormConsent;
import unnamed.ShopPaymentForm;
import unnamed.StorePhrase;
import unnamed.StoreExciseGroup;
import unnamed.StorePromotionGroup;
import unnamed.ShopContractorHistory;
import unnamed.ShopLoyaltyCard;
import unnamed.ShopRegister;
import unnamed.ShopRegisterPaymentForm;
import unnamed.ShopBankAccount;
import unnamed.ShopBankAccountContractor;
import unnamed.StoreAccount;
import unnamed.StoreContractorStore;
import unnamed.StoreContractor;
import unnamed.StoreContractorPersonType;
import unnamed.ShopRegisterNumber;
import unnamed.ShopRegisterCardNumber;
import unnamed.ShopPayment;
import unnamed.ShopPanel;
import unnamed.ShopPanelParam;
import unnamed.ShopReceipt;
import unnamed.ShopPromoLink;
import unnamed.ShopUserLink;
import unnamed.ShopExciseItem;
import unnamed.ShopItemParam;
import unnamed.ShopStockBatch;
import unnamed.ShopWarehouseOpeningValue;
import unnamed.ShopWarehouseOpeningValueDetail;
import unnamed.ShopPriceList;
import unnamed.ShopRuleAssort;
import unnamed.ShopPriceLevel;
import unnamed.ShopPriceLevelItem;
import unnamed.ShopRuleCode;
import unnamed.ShopPriceChange;
import unnamed.StoreRuleParamDetail;
import unnamed.ShopManufacturer;
import unnamed.ShopStock;
import unnamed.ShopStockItem;
import unnamed.ShopStockMovement;
import unnamed.ShopStockLevel;
import unnamed.StoreRuleText;
import unnamed.ShopPriceListItem;
import unnamed.ShopRole;
import unnamed.ShopRolePermission;
import unnamed.ShopPriceChangeItem;
import unnamed.ShopAdditionalDocSplit;
import unnamed.ShopDocSplit;
import unnamed.ShopSettlement;
import unnamed.ShopComponentCodeDefinition;
import unnamed.ShopDocument;
import pl.com.galnolix.pcm72.pcmrepl.ReplicationContext;
import unnamed.ShopVatRate;
import unnamed.ShopTextAgreement;
import unnamed.ShopProductPromotion;
import unnamed.ShopDocumentType;
import unnamed.ShopProductIntParam;
import unnamed.ShopProductCode;
import unnamed.StoreItemPackaging;
import unnamed.StoreItemParameter;
import unnamed.ShopDocumentNumbering;
import unnamed.StoreItemSubstitute;
import unnamed.StoreItemPhoto;
import unnamed.ShopProductGroup;
import unnamed.ShopDocumentItem;
import unnamed.ShopEmailContent;
import unnamed.ShopEmailText;
import unnamed.ShopOsType;
import unnamed.ShopPermission;
import unnamed.ShopUser;
import unnamed.ShopCurrency;
import unnamed.ShopSubstitute;
import unnamed.ShopResource;
import unnamed.ShopEvent;
import unnamed.ShopConsent;
import unnamed.ConsentState;
import unnamed.Subsystem;
import unnamed.ExciseTable;
import unnamed.ShopProduct;
import unnamed.ShopConsentDefinition;
import unnamed.ExciseGroup;
import unnamed.StoreDocumentType;
import unnamed.ProductIntParam;
import unnamed.ProductPackaging;
import unnamed.ProductParamText;
import unnamed.StoreDocumentNumbering;
import unnamed.StoreDocumentNumberingItem;
import unnamed.SubstituteItem;
import unnamed.ItemPhoto;
import unnamed.StoreProductGroup;
import unnamed.AuditGroup;
import unnamed.ProfileSettings;
import unnamed.StoreDocument;
import unnamed.CurrencyDefinition;
import unnamed.ShopCurrencyRate;
import unnamed.OperatorType;
import unnamed.Street;
import unnamed.StorePermission;
import unnamed.StoreUser;
import unnamed.WalutaLookup;
import unnamed.Substitute;
import unnamed.ConsentTextVersion;
import unnamed.ConsentDefinition;
import unnamed.JdbcUrlBuilder;
import unnamed.AttributeQuery;
import unnamed.DataAccessException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.ConnectionFactoryBuilder;
import unnamed.SqlQuery;
import unnamed.ResultMap;
import unnamed.ResultCursor;
import unnamed.ValueConverter;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateValue;
import unnamed.DateUtils;
import unnamed.DbConfig;
import unnamed.ConnectionParamsLoader;
import unnamed.ConnectionParams;
import unnamed.ConnectionException;
import unnamed.AppLogger;
import unnamed.FkExportSettings;
import unnamed.ProductCode;
import unnamed.Product;
import unnamed.BankFeature;
import unnamed.ConsentSource;
import unnamed.ComponentCodeDefinition;
import unnamed.LongResource;
import unnamed.LongResourceChunk;
import unnamed.LongResourceText;
import unnamed.ReceiptHeader;
import unnamed.TaxpayerRecord;
import unnamed.ComponentCode;
import unnamed.CurrencyRate;
import unnamed.Supplier;
import unnamed.SyncObjectType;
import unnamed.SyncObjectLink;
import unnamed.SyncObject;
import unnamed.EdiFile;
import unnamed.EmailSettings;
import unnamed.FormConsent;
import unnamed.PaymentFormPos;
import unnamed.Phrase;
import unnamed.WarehouseOpening;
import unnamed.PromotionGroup;
import unnamed.PromotionItem;
import unnamed.PaymentFormGroup;
import unnamed.RegisterPaymentForm;
import unnamed.PromotionRecord;
import unnamed.CustomerHistory;
import unnamed.Card;
import unnamed.CashRegister;
import unnamed.PaymentForm;
import unnamed.ShopGroup;
import unnamed.ConfigReader;
import unnamed.ConfigKeys;
import unnamed.ReplicationSettings;
import unnamed.FranchiseDataMode;
import unnamed.BankInfo;
import unnamed.BankAccountRecord;
import unnamed.Account;
import unnamed.Kontrahent;
import unnamed.CountryInfo;
import unnamed.ParameterDefinition;
import unnamed.IntParamDefinition;
import unnamed.KthTypOs;
import unnamed.KthWartosc;
import unnamed.AttributeRecord;
import unnamed.CityRecord;
import unnamed.CustomerContact;
import unnamed.BaseCallback;
import unnamed.PaymentDefinition;
import unnamed.PanelButton;
import unnamed.PanelButtonParam;
import unnamed.ParamGroup;
import unnamed.Paragon;

public class ReplicationService {

    private ReplicationContext replicationContext = null;
    private Integer selectedShopId = null;
    private HashMap lookupCache = new HashMap<>();
    private boolean stopRequested = false;
    private int lastIndex = -1;
    HashMap sourceMap = null;
    HashMap targetMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList<>();
    private ArrayList pendingItems2 = null;
    private HashMap documentsByKey = null;
    private int errorCount = 0;
    private ProfileSettings profileSettings = null;
    private int currentDay = -1;
    private Shop currentShop = null;
    private Kontrahent contractor = null;
    private ReplicationSettings settings = null;
    private boolean fullSyncMode = false;
    private boolean busy = false;
    private boolean allowCreate = false;
    private boolean allowUpdate = false;
    private boolean initialized = false;
    private ArrayList ediFiles = null;
    private DateValue closingDate = null;
    private AuditGroup defaultGroup = null;
    private String lastError = "";
    private boolean centralCodesDisabled = false;
    private boolean verbose = false;
    private boolean forceRegulSync = false;
    private ConnectionParams cancelToken = null;
    private boolean changed = false;
    private DbConfig context = null;
    private AppLogger logger = null;
    private ConnectionFactory connectionFactory = null;
    private ArrayList attributeList = null;
    private ArrayList insertedRows = new ArrayList<>();
    private ArrayList updatedRows = new ArrayList<>();
    private ArrayList deletedRows = new ArrayList<>();
    private ArrayList skippedRows = new ArrayList<>();
    private Integer instanceId = null;
    private String schema = "";
    private String connectionTag = "";
    private HashMap propertyMap = new HashMap<>();

    /**
     * Otwiera bazę danych.
     */
    public void connect() throws SQLException, ConnectionException {
        if (connectionFactory != null) {
            return;
        }

        try {
            ConnectionParams dbParams = null;
            if (cancelToken != null) {
                dbParams = cancelToken;
            } else {
                dbParams = ConnectionParamsLoader.load(context);
            }
            if (dbParams.isEmpty()) {
                throw new Exception("Brak parametrów połączenia");
            }

            try {
                logger.log(Level.INFO, this.errorPrefix() + "Próba połączenia z bazą danych: " + dbParams.server + ", " + dbParams.database + ", " + dbParams.port);
                Class.forName(dbParams.driverClass);
                connectionFactory = ConnectionFactoryBuilder.create(JdbcUrlBuilder.build(dbParams.server, dbParams.database, dbParams.port, "JPcmRepl serwer"), dbParams.user, getDatabaseKey(), 2, logger);
                logger.log(Level.INFO, this.errorPrefix() + "Połączenie z bazą OK");
                connectionFactory.setLogPrefix(this.errorPrefix());
                checkDbVersion();

                documentsByKey = new HashMap<>();
                pendingItems2 = new ArrayList<>();

            } catch (ClassNotFoundException ex) {
                throw new Exception("[TKK1Db:<connect>]" + getDatabaseKey() + " Błąd podczas łączenia z bazą KK1: " + ex.getMessage(), ex);
            } catch (java.lang.UnsatisfiedLinkError ex) {
                throw new Exception("[TKK1Db:<connect>]" + getDatabaseKey() + " Błąd podczas łączenia z bazą KK1: " + ex.getMessage(), ex);
            }

            initSerialData();
            if (busy) {
                flushPendingRows();
            }
            loadMinUserId();
            loadAccount();

            if (allowUpdate) {
                loadCreationDate();
            } else {
                loadInitDate();
            }

            DbConnection sc = connectionFactory.getConnection();
            try {
                changed = ConfigReader.isFlagSet(sc, "FK", DateUtils.now().toDateValue());
            } finally {
                sc.close();
            }
            try {
                sc = connectionFactory.getConnection();
                connectionTag = ConfigReader.getSetting(sc, ConfigKeys.pcmparSerial);
            } finally {
                sc.close();
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Wczytuje dane potrzebne do replikacji.
     */
    private void initSerialData() {

        DbConnection sc = null;
        try {
            sc = this.connectionFactory.getConnection();

            this.initAudit();

            this.profileSettings = new ProfileSettings();
            profileSettings.load(sc, false);

        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    /**
     * Wczytuje datę inicjalizacji bazy Lps.
     */
    private void loadInitDate() {

        DbConnection sc = null;

        try {
            sc = connectionFactory.getConnection();
            ConfigReader config = ConfigReader.find(sc, "LPS_Config", "InitDate", false);
            if (config.getText().length() > 0) {
                String dateValue = config.getText();
                closingDate = DateUtils.parse("yyyyMMddHHmmssSSS", dateValue).toDateValue();
            }
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    private void loadCreationDate() {

        DbConnection sc = null;

        try {
            sc = connectionFactory.getConnection();
            ReceiptHeader r = ReceiptHeader.findFirst(sc, false);
            if (r != null) {
                closingDate = r.getCreationDate();
            }
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    private boolean isBeforeInit(DateValue date) {
        boolean result = false;
        if (closingDate != null) {
            result = date.compareTo(closingDate) <= 0;
        }
        return result;
    }

    private void initAudit() {
        try {
            defaultGroup = new AuditGroup();
            this.defaultGroup.load(this.connectionFactory.getConnection());
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void flushPendingRows() throws Exception {

        DbConnection sc = connectionFactory.getConnection();
        try {
            ediFiles = ConfigReader.loadList(sc, false);
        } finally {
            sc.close();
        }
    }

    /**
     * Rejestruje tę instancję serwera, jeśli nie jest jeszcze zarejestrowana.
     */
    private void loadAccount() throws Exception {

        DbConnection sc = connectionFactory.getConnection();
        try {
            if (schema.length() == 0) {
                return;
            }
            AppRegistration registration = AppRegistration.find(sc, AppKind.JPcmRepl.getCode(), schema, false);
            if (registration == null && currentDay > 0) {
                AppRegistration newRegistration = new AppRegistration();
                newRegistration.setStatus("0");
                newRegistration.setAppKind(AppKind.JPcmRepl.getCode());
                newRegistration.setName(schema);
                newRegistration.setUserId(Integer.valueOf(currentDay));
                newRegistration.save(true, sc, false);
                instanceId = newRegistration.getId();
            } else {
                instanceId = registration.getId();
            }
        } finally {
            sc.close();
        }
    }

    /**
     * Pobiera najmniejszy identyfikator użytkownika z Pcm.
     */
    private void loadMinUserId() {

        DbConnection sc = connectionFactory.getConnection();
        try {
            DataRecord ds = SqlQuery.selectOne(sc, "select min(UzId) as minid from Uzytkownik", SqlQuery.noParams(), null, false);
            if (ds != null) {
                currentDay = ValueConverter.toInt(ds.get("minid"));
            }
        } finally {
            sc.close();
        }
    }

    private void loadRecords() throws DataAccessException {

        if (attributeList == null) {
            attributeList = new ArrayList<>();
        }
        attributeList.clear();

        DbConnection sc = connectionFactory.getConnection();
        try {
            ResultCursor rs = AttributeQuery.open(sc, true);
            while (rs.next()) {
                AttributeRecord attribute = new AttributeRecord(rs.current());
                attributeList.add(attribute);
            }
            rs.close();
        } finally {
            sc.close();
        }
    }

    public DataRecord getLastKontrId(Integer shopId) throws DataAccessException {
        ResultMap result = new ResultMap();
        Integer id = 0;
        try {
            if (this.shopMap.containsKey(shopId)) {
                id = this.readKontrId(((ShopEntry) this.shopMap.get(shopId)).shopRecord.getId().intValue());
                if (id == null) {
                    id = 0;
                }
            }
            result.put("LastKontrId", id);
        } catch (Throwable ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return result;
    }

    public DataRecord getLastKontoId(Integer shopId) throws DataAccessException {
        ResultMap result = new ResultMap();
        Integer id = 0;
        try {
            if (this.shopMap.containsKey(shopId)) {
                id = this.readKontoId(((ShopEntry) this.shopMap.get(shopId)).shopRecord.getId().intValue());
                if (id == null) {
                    id = 0;
                }
            }
            result.put("LastKontoId", id);
        } catch (Throwable ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return result;
    }

    public DataRecord getLastParId(String code) throws DataAccessException {
        DbConnection sc = null;

        ResultMap result = new ResultMap();

        Integer id = 0;

        try {
            sc = connectionFactory.getConnection();

            int shopId = 0;
            if (currentShop.getCode().equalsIgnoreCase(code)) {
                shopId = currentShop.getId();
            } else {
                Shop shop = Shop.findByCode(sc, code, false);
                if (shop != null) {
                    shopId = shop.getId();
                }
            }

            id = readParId(shopId);
            if (id == null) {
                id = 0;
            }

            result.put("LastParId", id);
            return result;

        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    /**
     * Zwraca ID ostatniego wysłanego do Pcm towaru.
     *
     * @param shopId
     * @return {@link DataRecord}
     * @throws DataAccessException
     */
    public DataRecord getLastTowId(Integer shopId) throws DataAccessException {
        ResultMap result = new ResultMap();
        Integer id = 0;
        try {
            if (this.shopMap.containsKey(shopId)) {
                id = this.readTowId(((ShopEntry) this.shopMap.get(shopId)).shopRecord.getId().intValue());
                if (id == null) {

                    id = 0;
                }
            }
            result.put("LastTowId", id);
        } catch (Throwable ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return result;
    }

    public DataRecord getLastDokId(String code) throws DataAccessException {

        DbConnection sc = null;

        ResultMap result = new ResultMap();

        Integer id = 0;

        try {
            int shopId = 0;

            sc = connectionFactory.getConnection();

            if (currentShop.getCode().equalsIgnoreCase(code)) {
                shopId = currentShop.getId();
            } else {
                Shop shop = Shop.findByCode(sc, code, false);
                if (shop != null) {
                    shopId = shop.getId();
                }
            }

            id = readLastDocId(shopId);
            if (id == null) {
                id = 0;
            }

            result.put("LastDokId", id);
            return result;

        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    private FranchiseDataMode getCurrentMode() {
        if (currentShop.getFranchiseType() != null && currentShop.getFranchiseType() == 1 && settings.getFranchiseDataMode() != FranchiseDataMode.Nie) {
            return this.settings.getFranchiseDataMode();
        }
        return FranchiseDataMode.Nie;
    }

    /**
     * Ustawia prefiks komunikatów zapisywanych w dzienniku.
     *
     * @param errorPrefix
     */
    public void setErrorPrefix(String errorPrefix) {
        this.lastError = errorPrefix;
    }

    private String errorPrefix() {
        return this.lastError;
    }

    public void setCentralCodesDisabled(boolean centralCodesDisabled) {
        this.centralCodesDisabled = centralCodesDisabled;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setForceRegulSync(boolean forceRegulSync) {
        this.forceRegulSync = forceRegulSync;
    }

    /**
     * Ustawia parametry połączenia z bazą danych.
     *
     * @param connectionInfo parametry połączenia z bazą danych
     */
    public void setConnectionParams(ConnectionParams connectionInfo) {
        this.cancelToken = connectionInfo;
    }

    public ReplicationService(DbConfig config, AppLogger logger, String schema) {
        this.logger = logger;
        this.context = config;
        this.schema = schema;
    }

    /**
     * Sprawdza wersje wykazów w bazie Pcm.
     */
    private void checkDbVersion() {

        DbConnection sc = null;
        try {

            sc = connectionFactory.getConnection();

            Product.checkVersion(sc, false);
            ShopProduct.checkVersion(sc, false);
            ProductGroup.checkVersion(sc, false);
            StoreProductGroup.checkVersion(sc, false);
            ShopProductGroup.checkVersion(sc, false);
            ShopVatRate.checkVersion(sc, false);
            VatRate.checkVersion(sc, false);
            Unit.checkVersion(sc, false);
            Manufacturer.checkVersion(sc, false);
            ShopManufacturer.checkVersion(sc, false);
            PriceList.checkVersion(sc, false);
            PriceListItem.checkVersion(sc, false);
            ShopPriceList.checkVersion(sc, false);
            ShopPriceListItem.checkVersion(sc, false);
            ShopPriceLevel.checkVersion(sc, false);
            ShopPriceLevelItem.checkVersion(sc, false);
            ShopStock.checkVersion(sc, false);
            ShopStockItem.checkVersion(sc, false);
            ShopStockMovement.checkVersion(sc, false);
            ShopStockLevel.checkVersion(sc, false);
            ShopPriceChange.checkVersion(sc, false);
            ShopPriceChangeItem.checkVersion(sc, false);
            Document.checkVersion(sc, false);
            DocumentItem.checkVersion(sc, false);
            StoreDocument.checkVersion(sc, false);
            ShopDocument.checkVersion(sc, false);
            ShopDocumentItem.checkVersion(sc, false);
            StoreDocumentItem.checkVersion(sc, false);
            ShopDocumentType.checkVersion(sc, false);
            StoreDocumentType.checkVersion(sc, false);
            StoreDocumentNumbering.checkVersion(sc, false);
            StoreDocumentNumberingItem.checkVersion(sc, false);
            ShopDocumentNumbering.checkVersion(sc, false);
            SyncObjectType.checkVersion(sc, false);
            SyncObjectLink.checkVersion(sc, false);
            SyncObject.checkVersion(sc, false);
            Kontrahent.checkExtendedVersion(sc, false);
            Kontrahent.checkVersion(sc, false);
            StoreContractor.checkVersion(sc, false);

            if (SyncObject.isPresent() && SyncObjectType.isPresent() && SyncObjectLink.isPresent()) {
                fullSyncMode = true;
            }

            busy = ShopStockBatch.isEnabled(sc, false);

            if (busy) {
                ShopStockBatch.checkVersion(sc, false);
            }

            allowUpdate = Account.isEnabled(sc, false);

            allowCreate = FkExportSettings.isEnabled(sc, false);

            Account.checkVersion(sc, false);
            StoreAccount.checkVersion(sc, false);
            Card.checkVersion(sc, false);
            ShopLoyaltyCard.checkVersion(sc, false);

            ReceiptPayment.checkVersion(sc, false);
            ShopRuleAssort.checkVersion(sc, false);
            Paragon.checkVersion(sc, false);
            ShopReceipt.checkVersion(sc, false);
            CustomerContact.checkVersion(sc, false);
            BaseCallback.checkVersion(sc, false);
            ShopRegisterNumber.checkVersion(sc, false);
            ShopRegisterCardNumber.checkVersion(sc, false);
            ShopCurrency.checkVersion(sc, false);
            ShopCardDefinition.checkVersion(sc, false);
            ReceiptHeader.checkVersion(sc, false);
            ReceiptItem.checkVersion(sc, false);
            ReceiptItemDiscount.checkVersion(sc, false);
            ShopWarehouseOpeningValue.checkVersion(sc, false);
            ShopWarehouseOpeningValueDetail.checkVersion(sc, false);
            Subsystem.checkVersion(sc, false);
            WarehouseOpening.checkVersion(sc, false);
            StoreExciseGroup.checkVersion(sc, false);
            ExciseGroup.checkVersion(sc, false);
            ShopProductPromotion.checkVersion(sc, false);
            ProductPromotion.checkVersion(sc, false);
            ShopExciseItem.checkVersion(sc, false);
            ShopUser.checkVersion(sc, false);
            ShopUserLink.checkVersion(sc, false);
            ShopPermission.checkVersion(sc, false);
            ShopResource.checkVersion(sc, false);
            StoreUser.checkVersion(sc, false);
            UserRole.checkVersion(sc, false);
            StorePermission.checkVersion(sc, false);
            UserConfig.checkVersion(sc, false);
            ShopRole.checkVersion(sc, false);
            StoreAccess.checkVersion(sc, false);
            ShopRolePermission.checkVersion(sc, false);
            Shop.checkVersion(sc, false);
            ShopGroup.checkVersion(sc, false);
            ShopProductCode.checkVersion(sc, false);
            ProductCode.checkVersion(sc, false);
            ShopPanelDefinition.checkVersion(sc, false);
            PanelButton.checkVersion(sc, false);
            PanelButtonParam.checkVersion(sc, false);
            ShopPanel.checkVersion(sc, false);
            ShopPanelParam.checkVersion(sc, false);
            BankFeature.checkExtendedVersion(sc, false);
            BankInfo.checkAuxVersion(sc, false);
            ShopBank.checkVersion(sc, false);
            ShopBankAccount.checkVersion(sc, false);
            PaymentFormPos.checkVersion(sc, false);
            PaymentForm.checkVersion(sc, false);
            ShopPaymentForm.checkVersion(sc, false);
            ShopRegisterPaymentForm.checkVersion(sc, false);
            RegisterPaymentForm.checkVersion(sc, false);
            PaymentFormGroup.checkVersion(sc, false);
            ExciseTable.checkVersion(sc, false);
            BankAccountRecord.checkVersion(sc, false);
            ShopBankAccountContractor.checkVersion(sc, false);
            DocumentLink.checkVersion(sc, false);
            ShopSettlement.checkVersion(sc, false);
            StoreContractorStore.checkVersion(sc, false);
            ConsentDefinition.checkVersion(sc, false);
            ShopConsentDefinition.checkVersion(sc, false);
            OperatorType.checkVersion(sc, false);
            FormConsent.checkVersion(sc, false);
            KthTypOs.checkVersion(sc, false);
            ShopConsent.checkVersion(sc, false);
            ShopTextAgreement.checkVersion(sc, false);
            ShopOsType.checkVersion(sc, false);
            StoreFormConsent.checkVersion(sc, false);
            StoreContractorPersonType.checkVersion(sc, false);
            ConsentTextVersion.checkVersion(sc, false);
            ShopEvent.checkVersion(sc, false);
            ConsentState.checkVersion(sc, false);
            ConsentSource.checkVersion(sc, false);

            if (ConsentDefinition.isPresent() && OperatorType.isPresent() && ConsentTextVersion.isPresent()) {
                initialized = true;
            }

            PaymentDefinition.checkVersion(sc, false);
            ShopPayment.checkVersion(sc, false);
            ComponentCode.checkVersion(sc, false);
            ComponentCodeDefinition.checkVersion(sc, false);
            RuleParam.checkVersion(sc, false);
            ShopRuleParam.checkVersion(sc, false);

            ShopComponentCodeDefinition.checkVersion(sc, false);
            StoreRuleParamDetail.checkVersion(sc, false);
            PromotionRecord.checkVersion(sc, false);
            PromotionItem.checkVersion(sc, false);
            CountryInfo.checkVersion(sc, false);
            Phrase.checkVersion(sc, false);
            StorePhrase.checkVersion(sc, false);
            ItemParam.checkVersion(sc, false);
            ShopItemParam.checkVersion(sc, false);
            CashRegister.checkVersion(sc, false);
            ShopRegister.checkVersion(sc, false);
            ProductIntParam.checkVersion(sc, false);
            ShopProductIntParam.checkVersion(sc, false);
            IntParamDefinition.checkVersion(sc, false);
            ParameterDefinition.checkVersion(sc, false);
            KthWartosc.checkVersion(sc, false);
            Supplier.checkVersion(sc, false);
            SklepDost.checkVersion(sc, false);
            DocSplit.checkVersion(sc, false);
            ShopDocSplit.checkVersion(sc, false);
            AdditionalDocSplit.checkVersion(sc, false);
            ShopAdditionalDocSplit.checkVersion(sc, false);
            TaxpayerRecord.checkVersion(sc, false);
            Taxpayer.checkVersion(sc, false);
            CurrencyRate.checkVersion(sc, false);
            SklepDokWaluta.checkVersion(sc, false);
            WalutaLookup.checkVersion(sc, false);
            CurrencyDefinition.checkVersion(sc, false);
            ShopCurrencyRate.checkVersion(sc, false);
            EmailSettings.checkVersion(sc, false);
            ShopEmailContent.checkVersion(sc, false);
            ShopEmailText.checkVersion(sc, false);
            SklepEmail.checkVersion(sc, false);
            Substitute.checkVersion(sc, false);
            ShopSubstitute.checkVersion(sc, false);
            SubstituteItem.checkVersion(sc, false);
            StoreItemSubstitute.checkVersion(sc, false);
            EdiFile.checkVersion(sc, false);
            RuleCode.checkVersion(sc, false);
            ShopRuleCode.checkVersion(sc, false);
            RegulaTekstRecord.checkVersion(sc, false);
            StoreRuleText.checkVersion(sc, false);
            PromotionGroup.checkVersion(sc, false);
            StorePromotionGroup.checkVersion(sc, false);
            PromoLink.checkVersion(sc, false);
            ShopPromoLink.checkVersion(sc, false);
            LongResource.checkVersion(sc, false);
            LongResourceChunk.checkVersion(sc, false);
            LongResourceText.checkVersion(sc, false);
            ResourceIndex.checkVersion(sc, false);
            ItemPhoto.checkVersion(sc, false);
            StoreItemPhoto.checkVersion(sc, false);
            ParamGroup.checkVersion(sc, false);
            ProductParamText.checkVersion(sc, false);
            StoreItemParameter.checkVersion(sc, false);
            CustomerHistory.checkVersion(sc, false);
            ShopContractorHistory.checkVersion(sc, false);
            ProductPackaging.checkVersion(sc, false);
            StoreItemPackaging.checkVersion(sc, false);
            CityRecord.checkVersion(sc, false);
            Street.checkVersion(sc, false);

        } catch (Throwable ex) {
            logger.log(Level.SEVERE, errorPrefix() + "Błąd podczas ustalania wersji bazy Pcm", ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    public void importSyncObjects(DataRecordList pars) throws Exception {
        DbConnection sc = null;
        try {
            sc = connectionFactory.getConnection();
            sc.beginTransaction();
            SyncObject d;

            for (int i = 0; i < pars.size(); i++) {
                DataRecord r = (DataRecord) pars.get(i);
                d = new SyncObject(r);

                if (SyncObject.findByCode(sc, d.getCode(), false) == null) {
                    d.setId(null);
                    d.save(true, sc, false);
                }
            }

            sc.commit();
        } catch (Throwable ex) {
            sc.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    public void importSyncObjectTypes(DataRecordList pars) throws Exception {
        DbConnection sc = null;
        try {
            sc = connectionFactory.getConnection();
            sc.beginTransaction();
            SyncObjectType d;

            for (int i = 0; i < pars.size(); i++) {
                DataRecord r = (DataRecord) pars.get(i);
                d = new SyncObjectType(r);

                // Czy już istnieje
                if (SyncObjectType.findByCode(sc, d.getCode(), false) == null) {
                    d.save(true, sc, false);
                }
            }

            sc.commit();
        } catch (Throwable ex) {
            sc.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

}
