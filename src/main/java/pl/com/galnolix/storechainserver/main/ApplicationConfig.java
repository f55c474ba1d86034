/*
 * Keeps the application's settings as named Parameter objects in an insertion-ordered map.
 * reload() builds every parameter with its type, label, default and range in registerDefaults,
 * then loadValues fills in the values stored under the "Application" section of the ConfigStore.
 * Most getters read that map, so reload() must run before them; otherwise options.get returns null
 * and the cast-and-call throws. The log-file getters and the getters at the end read the
 * ConfigStore directly instead. getParams and saveParam swap the DbSet value between an
 * ApplicationType name and its display label, and saveParam writes the change back to the store
 * and logs it, so setLogger must be called first.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.SystemTray;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.ConfigStore;
import unnamed.ParamFactory;
import unnamed.ParamSource;
import unnamed.ParamType;
import unnamed.Parameter;
import unnamed.ServerStartException;
import unnamed.TextUtils;
import pl.com.galnolix.pos72db.PriceType;

/**
 * Klasa obslugujaca parametry czestkowe aplikacji
 */
public class ApplicationConfig implements ParamSource {

    private ConfigStore config = null;
    private AppLogger logger = null;
    /**
     * Keyed by parameter name. A LinkedHashMap keeps the order of first insertion even when
     * reload() puts new objects under the same keys, so getParams lists parameters in the order
     * registerDefaults creates them.
     */
    private LinkedHashMap options = new LinkedHashMap();

    /**
     * Maps an application type to its localized label from Messages. These labels are the DbSet
     * list items and the text that getParams and saveParam translate to and from. Any constant not
     * listed here gives "?".
     */
    private static String getAppTypeName(ApplicationType appType) {
        switch (appType) {
            case None:
                return Messages.getInstance().getString("TApplicationConfig.Zaden");
            case Pcm72Sklep:
                return Messages.getInstance().getString("TApplicationConfig.Pcm72_Sklep");
            case Pcm72Konsola:
                return Messages.getInstance().getString("TApplicationConfig.Pcm72_Konsola_Kupca_1");
            default:
                return "?";
        }
    }

    /**
     * Fixed labels for the price-type list of InternalReturnDocumentOnPurchasePrice. Their order
     * in registerDefaults sets the index that getInternalReturnPriceMode returns: 0 for retail, 1
     * for standard purchase, 2 for warehouse purchase. Any other price type gives an empty string.
     */
    private static String getPriceTypeName(PriceType priceType) {
        switch (priceType) {
            case RetailPrice:
                return "Sprzedaży";
            case PurchaseStandardPrice:
                return "Zakupu ceny ewidencyjne";
            case PurchaseWarehousePrice:
                return "Zakupu ceny magazynowe";
            default:
                return "";
        }
    }

    public ApplicationConfig(ConfigStore config) {
        this.config = config;
    }

    public boolean isAskOnAppEnd() {
        // Boolean parameters are read through getIntValue(), and exactly 1 means enabled. The
        // other boolean getters follow the same rule.
        return (((Parameter) options.get(ConfigKey.AskOnAppEnd.toString())).getIntValue() == 1);
    }

    /**
     * registerDefaults replaces every entry with a fresh Parameter holding only its default.
     * loadValues then overwrites the values from the store, so the order of the two calls matters.
     * Values set earlier by saveParam survive only because saveParam also wrote them to the store.
     */
    void reload() {
        registerDefaults(options);
        loadValues(options.values());
    }

    /**
     * Zwraca opisy aktualnych ustawie
     *
     * @return opisy parametrow
     */
    @Override
    public Parameter[] getParams() {
        // toArray copies references, not Parameter objects. The setValue below therefore changes
        // the DbSet entry held in the map as well as the returned array.
        Parameter[] params = (Parameter[]) options.values().toArray(new Parameter[options.size()]);
        for (Parameter param : params) {
            if (param.getName().compareTo(ConfigKey.DbSet.toString()) == 0) {
                for (ApplicationType at : ApplicationType.values()) {
                    // Matches the stored enum name case-insensitively and replaces it with the
                    // label. For example, "pcm72sklep" becomes the TApplicationConfig.Pcm72_Sklep
                    // message. A value that matches no constant is returned unchanged.
                    if (param.getValue().compareToIgnoreCase(at.toString()) == 0) {
                        param.setValue(getAppTypeName(at));
                        break;
                    }
                }
            }
        }
        return params;
    }

    public int getServerPort() {
        // The map value is parsed by TextUtils.toInt, with 59999 passed as the fallback. The
        // registered range for this parameter is 1 to 65536.
        return TextUtils.toInt(((Parameter) options.get(ConfigKey.ServerPortNumber.name())).getValue(), 59999);
    }

    public int getLogFileSize() {
        // Reads the store directly rather than the map, so it works before reload(). "2" is the
        // store default and 2 is the parse fallback, matching the registered default.
        return TextUtils.toInt(
                getConfig().getString("Application", ConfigKey.LogFileSize.name(), "2"),
                2
        );
    }

    public int getLogFilesCount() {
        // Same direct store read as getLogFileSize. 64 is used both as the store default and as
        // the parse fallback, matching the registered default within 16 to 256.
        return TextUtils.toInt(
                getConfig().getString("Application", ConfigKey.LogFilesCount.name(), "64"),
                64
        );
    }

    public int getConnectionLimit() {
        // 0 is the registered default and the parse fallback here.
        return TextUtils.toInt(((Parameter) options.get(ConfigKey.ConnectionCountLimit.name())).getValue(), 0);
    }

    public boolean isTransmissionCompressed() {
        if (((Parameter) options.get(ConfigKey.TransmissionCompressed.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isUseJsonFormat() {
        if (((Parameter) options.get(ConfigKey.UseJsonFormat.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isCCWithoutCentralData() {
        if (((Parameter) options.get(ConfigKey.CCBezDanychCentralnych.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isCCLimitSupplierGoodsBinding() {
        if (((Parameter) options.get(ConfigKey.CCOgraniczenieWiazaniaTowarowKontrahentow.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }
    
    public boolean isClearRegNumber() {
        if (((Parameter) options.get(ConfigKey.KasowacNrRej.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isExportBaseAssortments() {
        if (((Parameter) options.get(ConfigKey.EksportAsortymentowBazowych.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isMergeStockData() {
        if (((Parameter) options.get(ConfigKey.MergeStockData.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isShowShopAbbrevName() {
        if (((Parameter) options.get(ConfigKey.ShowShopAbbrevName.name())).getIntValue() == 1) {
            return true;
        }
        return false;
    }

    public boolean isWriteCopyToParagon() {
        return (((Parameter) options.get(ConfigKey.Pcm72WriteCopyToParagon.toString())).getIntValue() == 1);
    }

    public boolean isPrintStockQuantity() {
        return (((Parameter) options.get(ConfigKey.Pcm72PrintStockQuantity.toString())).getIntValue() == 1);
    }

    public boolean isIndependentPricesForShops() {
        return (((Parameter) options.get(ConfigKey.Pcm72IndependentPricesForShops.toString())).getIntValue() == 1);
    }

    public boolean isIndependentPricesForCountries() {
        return (((Parameter) options.get(ConfigKey.Pcm72IndependentPricesForCountries.toString())).getIntValue() == 1);
    }

    public boolean isReadOperatorsForShop() {
        return (((Parameter) options.get(ConfigKey.Pcm72ReadOperatorsForShop.toString())).getIntValue() == 1);
    }

    public boolean isAutoMpToMw() {
        return (((Parameter) options.get(ConfigKey.Pcm72AutomatyczneMpDoMw.toString())).getIntValue() == 1);
    }

    public boolean isWFlagHandling() {
        return (((Parameter) options.get(ConfigKey.Pcm72ObslugaFlagiWZapisie.toString())).getIntValue() == 1);
    }

    public boolean isOnlyRegularCustomersForFranchise() {
        return (((Parameter) options.get(ConfigKey.Pcm72TylkoStaliKlienciDlaFranszyzowych.toString())).getIntValue() == 1);
    }

    public int getInternalReturnPriceMode() {
        // Returns the selected index of the price-type list, not a boolean. See getPriceTypeName
        // for what each index means.
        return ((Parameter) options.get(ConfigKey.InternalReturnDocumentOnPurchasePrice.toString())).getIntValue();
    }

    public boolean isAlwaysEnabled() {
        return true;
    }

    public boolean isNewParagonWriteMode() {
        // This key and the keys read by the getters below are not registered in registerDefaults.
        // They therefore never appear in getParams and are read fresh from the store on every
        // call.
        return this.config.getBoolean("Application", "NowySposobZapisuParagonuDoPcm", false);
    }

    public int getImportMMDaysBefore() {
        // -1 is returned when the key is absent from the store.
        return this.config.getInt("Application", "Pcm72ImportMMDocumentsBeforeDay", -1);
    }

    public boolean isCustomerProductBuffer() {
        return this.config.getBoolean("Application", "CustomerProductBuffer", false);
    }

    public int getCustomerProductBufferUpdateInterval() {
        return this.config.getInt("Application", "CustomerProductBufferUpdateInterval", 600);
    }

    public boolean isSimplifiedReceiptSave() {
        return this.config.getBoolean("Application", "ZapisParUproszczony", false);
    }

    public int getIstwBufferUpdateInterval() {
        return this.config.getInt("Application", "IstwBufferUpdateInterval", 600);
    }

    @Override
    public void saveParam(Parameter par) {
        // Reverses the translation in getParams. A DbSet value equal, ignoring case, to a type's
        // label becomes that type's enum name before it is stored. For example, the Pcm72_Sklep
        // label is saved as "Pcm72Sklep".
        if (par.getName().compareTo(ConfigKey.DbSet.toString()) == 0) {
            for (ApplicationType at : ApplicationType.values()) {
                if (par.getValue().compareToIgnoreCase(getAppTypeName(at)) == 0) {
                    par.setValue(at.toString());
                    break;
                }
            }
        }

        // oldValue is used only in the log message below. It stays empty when no parameter of that
        // name was registered.
        String oldValue = "";
        Parameter old = null;
        if ((old = (Parameter) options.get(par.getName())) != null) {
            oldValue = old.getValue();
        }
        // The caller's object replaces the map entry before the store write. If that write fails,
        // the map still holds the new value.
        options.put(par.getName(), par);
        try {
            // Indexed lists are stored as the selected index and every other type as its string
            // value. loadValues reads them back the same way.
            if (par.getType() != ParamType.vt_IndexedList) {

                getConfig().setString("Application", par.getName(), par.getValue());
            } else {
                getConfig().setInt("Application", par.getName(), par.getIntValue());
            }
            // getLogger() is null until setLogger is called, so this line needs the logger to be
            // set first.
            getLogger().log(Level.INFO, String.format("Zmiana wartości %s z %s na %s", par.getName(), oldValue, par.getValue()));
        } catch (ServerStartException ex) {
            // A failed store write is logged and not rethrown. The caller gets no signal that the
            // value was not saved.
            getLogger().log(Level.SEVERE, "Błąd podczas updatu: " + par.getName(), ex);
        }
    }

    public boolean isStoreChainStatusListenerOn() {
        return (((Parameter) options.get(ConfigKey.StoreChainStatusListenerOn.toString())).getIntValue() == 1);
    }

    public boolean isUseTray() {
        return (((Parameter) options.get(ConfigKey.UseTray.toString())).getIntValue() == 1);
    }

    /**
     * Non-indexed parameters read their string from the store, falling back to the parameter's
     * default value. For indexed lists, the default index is the position of the default value
     * among the items, compared ignoring case. For example, a default of "Zakupu ceny magazynowe"
     * gives index 2. If nothing matches, the index stays 0 and is used as the store default.
     */
    private void loadValues(Collection params) {
        for (Object obj : params) {
            Parameter par = (Parameter) obj;
            String name = par.getName();
            String value = par.getDefaultValue();
            if (par.getType() != ParamType.vt_IndexedList) {
                par.setValue(getConfig().getString("Application", name, value));
            } else {
                int defInx = 0;
                String[] arr = par.getItems();
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].compareToIgnoreCase(value) == 0) {
                        defInx = i;
                        break;
                    }
                }
                par.setIntValue(getConfig().getInt("Application", name, defInx));
            }
        }

    }

    /**
     * Every call creates new Parameter objects and puts them by name, so an existing entry is
     * replaced and keeps its position in the map. Integer parameters take a default string and a
     * minimum and maximum. List parameters take a default and their items. The three-argument form
     * takes a label and a boolean default.
     */
    private void registerDefaults(HashMap options) {
        Parameter par;

        // The DbSet default is the enum name "None", while the list items are display labels. This
        // mismatch is why getParams and saveParam translate between the two forms.
        par = ParamFactory.create(ConfigKey.DbSet.toString(),
                ParamType.vt_StringList,
                Messages.getInstance().getString("TApplicationConfig.Typ_bazy_danych"),
                ApplicationType.None.toString(),
                new String[]{
                    getAppTypeName(ApplicationType.None),
                    getAppTypeName(ApplicationType.Pcm72Konsola),
                    getAppTypeName(ApplicationType.Pcm72Sklep)}
        );
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.ServerPortNumber.toString(),
                ParamType.vt_Integer,
                Messages.getInstance().getString("TApplicationConfig.Port_do_komunikacji_z_kasami_Pc_Pos"),
                "59999",
                1,
                65536);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.ConnectionCountLimit.toString(),
                ParamType.vt_Integer,
                Messages.getInstance().getString("TApplicationConfig.Maks_ilosc_jednoczesnych_polaczen"),
                "0",
                0,
                65536);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.LogFilesCount.toString(),
                ParamType.vt_Integer,
                Messages.getInstance().getString("TApplicationConfig.Ilosc_plikow_logu"),
                "64",
                16,
                256);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.LogFileSize.toString(),
                ParamType.vt_Integer,
                Messages.getInstance().getString("TApplicationConfig.Rozmiar_jednego_pliku_logu"),
                "2",
                1,
                16);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.MergeStockData.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_laczyc_w_podgladzie_stanow_dane_wg_sklepow_i_magazynow"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.ShowShopAbbrevName.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_pokazywac_w_podgladzie_stanow_skrocone_nazwy_sklepow"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.TransmissionCompressed.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_kompresowac_transmisje"),
                false);
        options.put(par.getName(), par);

        // Appends the enum constant's name and a closing parenthesis to the localized message. The
        // next two parameters build their labels the same way.
        par = ParamFactory.create(ConfigKey.Pcm72WriteCopyToParagon.toString(),
                Messages.getInstance().getString("TApplicationConfig.Zapis_kopii_dokumentu_do_tablicy_paragon") + ApplicationType.Pcm72Sklep.toString() + ")",
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72PrintStockQuantity.toString(),
                Messages.getInstance().getString("TApplicationConfig.Zapis_informacji_o_stanach_magazynowych") + ApplicationType.Pcm72Sklep.toString() + ")",
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72IndependentPricesForShops.toString(),
                Messages.getInstance().getString("TApplicationConfig.Zarzadzanie_cenami_sprzedazy_na_sklepie") + ApplicationType.Pcm72Sklep.toString() + ")",
                true);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72IndependentPricesForCountries.toString(),
                Messages.getInstance().getString("TApplicationConfig.Zarzadzanie_cenami_wg_krajow"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.AskOnAppEnd.toString(),
                Messages.getInstance().getString("TApplicationConfig.Pytanie_o_zakonczenie_programu"),
                true);
        options.put(par.getName(), par);

        // Defaults to on only where java.awt.SystemTray reports support on the running platform.
        par = ParamFactory.create(ConfigKey.UseTray.toString(),
                Messages.getInstance().getString("TApplicationConfig.Uzywac_zasobnika_systemowego"),
                SystemTray.isSupported());
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.StoreChainStatusListenerOn.toString(),
                Messages.getInstance().getString("TApplicationConfig.Wlaczyc_modul_sledzenia_statusu_komunikacji"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72ReadOperatorsForShop.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_obslugiwac_przydzial_uzytkownikow_na_sklepy"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72AutomatyczneMpDoMw.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_automatycznie_tworzyc_MP_do_wysylanego_MW_na_magazyny_sklepowe"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72ObslugaFlagiWZapisie.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_tworzyc_tymczasowe_wpisy_powiazane_z_dokumentami"),
                false);
        options.put(par.getName(), par);

        // This label is a literal rather than a Messages key. The default is index 0, the retail
        // price, and the item order must stay in line with what getInternalReturnPriceMode callers
        // expect.
        par = ParamFactory.create(ConfigKey.InternalReturnDocumentOnPurchasePrice.toString(),
                ParamType.vt_IndexedList,
                "Luźne zwroty do dostawy wewnętrznej zapisywać w cenach",
                0,
                new String[]{
                    getPriceTypeName(PriceType.RetailPrice),
                    getPriceTypeName(PriceType.PurchaseStandardPrice),
                    getPriceTypeName(PriceType.PurchaseWarehousePrice)
                }
        );
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.Pcm72TylkoStaliKlienciDlaFranszyzowych.toString(),
                Messages.getInstance().getString("TApplicationConfig.Gdy_sklep_franszyzowy_to_importowac_tylko_stalych_klientow_bez_danych_osobowych"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.UseJsonFormat.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_kodowac_dane_w_formacie_json"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.CCBezDanychCentralnych.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_pomijac_dane_powiazane_podcentrali"),
                false);
        options.put(par.getName(), par);

        par = ParamFactory.create(ConfigKey.CCOgraniczenieWiazaniaTowarowKontrahentow.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_ograniczyc_wiazanie_towarow_podcentrali"),
                false);
        options.put(par.getName(), par);
        
        par = ParamFactory.create(ConfigKey.EksportAsortymentowBazowych.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_eksport_asortymentow_bazowych"),
                false);
        options.put(par.getName(), par);
        
        par = ParamFactory.create(ConfigKey.KasowacNrRej.toString(),
                Messages.getInstance().getString("TApplicationConfig.Czy_kasowac_nrrej"),
                false);
        options.put(par.getName(), par);

    }

    /**
     * Package-private access to the store, also used by the getters that bypass the parameter map.
     */
    ConfigStore getConfig() {
        return config;
    }

    AppLogger getLogger() {
        return logger;
    }

    void setLogger(AppLogger logger) {
        this.logger = logger;
    }

}
