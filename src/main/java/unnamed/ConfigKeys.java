/*
 * Names Konfig parameters as {ParGrupa, ParNazwa} pairs. ConfigReader.read(conn, key) looks up the
 * row with the constant's group and key, and returns its value, or an empty string when the row is
 * missing.
 */
package unnamed;

// Klucze parametrów tabeli Konfig: {ParGrupa, ParNazwa}.
public enum ConfigKeys {

    pcmparSerial("_Serial", "SerialNo"),
    pcmparDomyslnyAsortyment("Inne", "DomyslnyAsortyment"),
    pcmparRegulyRabatowe("Inne", "RegulyRabatowe"),
    pcmparRemanentDomyslnieCalosciowy("Inne", "RemanentDomyslnieCalosciowy"),
    pcmparCenaFifoWCenieMag("Inne", "CenaFifoWCenieMag"),
    pclparResourcesUrl("Pcb", "ResourcesUrl"),
    pclparParametryCykl("Pcb", "ParametryCykl"),
    pcmparMinKodKrotkiDoWazonego("Inne", "MinKodKrotkiDoWazonego"),
    pcmparMaxKodKrotkiDoWazonego("Inne", "MaxKodKrotkiDoWazonego"),
    pcmparTekstyDodatkowe("Inne", "TekstyDodatkowe"),
    pcmparDataZmianyStawekVAT("Inne", "DataZmianyStawekVAT"),
    pcmparNaliczaniePktLojWCentrali("Centrala", "NaliczaniePktLojWCentrali"),
    pcmparNarzucacOkresZamknietyNaSklepy("Centrala", "NarzucacOkresZamknietyNaSklepy"),
    pcmparKoniecOkresuZamknietegoNaSklepach("Centrala", "KoniecOkresuZamknietegoNaSklepach"),
    /**
     * Group UserPWDCfg holds two password settings; like every constant here, their values come
     * back as raw strings for the caller to interpret.
     */
    pcmparPasswordGlobalOverride("UserPWDCfg", "GlobalOverride"),
    pcmparPasswordCaseSensitive("UserPWDCfg", "PasswordCaseSensitive"),
    // przeceny po dostawie (pcmrepl.PriceMarkdownHelper)
    pcmparZakupyAktualizacjaCenZakupu("Zakupy", "ZakupyAktualizacjaCenZakupu"),
    pcmparZakupyAutomatycznePrzeceny("Zakupy", "ZakupyAutomatycznePrzeceny"),
    pcmparZakupyTypDokPrzeceny("Zakupy", "ZakupyTypDokPrzeceny"),
    pcmparDostawyWDrodze("Zakupy", "DostawyWDrodze"),
    pcmparFirmaNrSklepu("Firma", "NrSklepu"),
    /**
     * The name PodatekOdBrutto also appears under Sprzedaz; the group is part of the lookup, so
     * the two constants address separate rows.
     */
    pcmparPrzecenyPodatekOdBrutto("Przeceny", "PodatekOdBrutto"),
    pcmparPrzecenyVatOdWartosci("Przeceny", "VatOdWartosci"),
    pcmparPrzecenyTylkoStanyDodatnie("Przeceny", "TylkoStanyDodatnie"),
    // dokumenty sprzedaży i zakupu zapisywane przez DocumentWriter
    pcmparSprzedazPodatekOdBrutto("Sprzedaz", "PodatekOdBrutto"),
    pcmparSprzedazOpakowaniaModyfikujaDoZaplaty("Sprzedaz", "OpakowaniaModyfikujaDoZaplaty"),
    pcmparZakupyVatDetalicznyOdBrutto("Zakupy", "VatDetalicznyOdBrutto");

    private final String group;
    private final String key;

    /**
     * Each constant fixes both strings at declaration and neither has a setter, so every lookup
     * for a constant uses the same pair.
     */
    ConfigKeys(String group, String key) {
        this.group = group;
        this.key = key;
    }

    public String getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }
}
