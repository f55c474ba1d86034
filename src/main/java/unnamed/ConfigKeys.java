package unnamed;

// Klucze parametrów tabeli Konfig: {ParGrupa, ParNazwa}.
public class ConfigKeys {

    public static final String[] pcmparSerial = {"_Serial", "SerialNo"};
    public static final String[] pcmparDomyslnyAsortyment = {"Inne", "DomyslnyAsortyment"};
    public static final String[] pcmparRegulyRabatowe = {"Inne", "RegulyRabatowe"};
    public static final String[] pcmparMinKodKrotkiDoWazonego = {"Inne", "MinKodKrotkiDoWazonego"};
    public static final String[] pcmparMaxKodKrotkiDoWazonego = {"Inne", "MaxKodKrotkiDoWazonego"};
    public static final String[] pcmparTekstyDodatkowe = {"Inne", "TekstyDodatkowe"};
    public static final String[] pcmparDataZmianyStawekVAT = {"Inne", "DataZmianyStawekVAT"};
    public static final String[] pcmparNaliczaniePktLojWCentrali = {"Centrala", "NaliczaniePktLojWCentrali"};
    public static final String[] pcmparNarzucacOkresZamknietyNaSklepy = {"Centrala", "NarzucacOkresZamknietyNaSklepy"};
    public static final String[] pcmparKoniecOkresuZamknietegoNaSklepach = {"Centrala", "KoniecOkresuZamknietegoNaSklepach"};
    public static final String[] pcmparPasswordGlobalOverride = {"UserPWDCfg", "GlobalOverride"};
    public static final String[] pcmparPasswordCaseSensitive = {"UserPWDCfg", "PasswordCaseSensitive"};
}
