/*
 * Loads name and value parameter rows through load, then answers questions about them. Each flag
 * is true only when its stored value is exactly the string 1. Each location getter applies the
 * same test and returns wCentrali when it passes, otherwise wSklepie. Names match in any case,
 * because both load and isSet lower-case them. Before load, or for a name with no row, flags are
 * false and locations are wSklepie. The raw rows are also kept for getContractorFields.
 */
package unnamed;

import java.util.HashMap;

// Ustawienia replikacji kontrahentów z grupy Konfig ReplKth (ParNazwa: pole, ParWartosc: 1 - wzorzec w centrali).
public class ImportOptions {

    /**
     * Keys are lower-cased parameter names and values are stored as read. When a name repeats, the
     * value from its last row wins.
     */
    private final HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Holds every loaded record in read order, repeated names included.
     */
    private final JsonArray fields = new JsonArray(JsonType.STRUCT);

    public void load(ResultCursor rows) {
        // Calling load again adds to both collections instead of replacing them.
        while (rows.next()) {
            DataRecord r = rows.getRecord();
            fields.add(r);
            // Lower-casing here pairs with isSet, so BlokadaZmian and blokadazmian reach the same
            // entry.
            values.put(r.getString("ParNazwa").toLowerCase(), r.getString("ParWartosc"));
        }
        // load closes the cursor it was given, so the caller must not read from it afterwards.
        rows.close();
    }

    private boolean isSet(String name) {
        // Only the exact text 1 counts. The values 0, null and empty, a 1 with spaces around it,
        // and a missing key all give false. Putting the constant first avoids a null check.
        return "1".equals(values.get(name.toLowerCase()));
    }

    private SyncLocation location(String name) {
        // Example: a ParWartosc of 1 for BDO makes getBDOLocation return wCentrali. Any other
        // value, or no row at all, gives wSklepie.
        return isSet(name) ? SyncLocation.wCentrali : SyncLocation.wSklepie;
    }

    public JsonArray getContractorFields() {
        // Returns the internal array, not a copy.
        return fields;
    }

    public boolean isInsertDisabled() {
        // The insert block and the update block are separate parameters, and both can be set at
        // the same time.
        return isSet("BlokadaDodawania");
    }

    public boolean isUpdateDisabled() {
        return isSet("BlokadaZmian");
    }

    public boolean isMultiStore() {
        return isSet("WieleSklepow");
    }

    public boolean includesShopContractors() {
        return isSet("KontrahenciSklepowi");
    }

    public SyncLocation getLocation() {
        // getLocation reads PlatnicyDostawcy, getSecondaryLocation reads PlatnicyOdbiorcy and
        // getPrimaryLocation reads KthWartosc. The alias getters at the end of the class delegate
        // to these three.
        return location("PlatnicyDostawcy");
    }

    public SyncLocation getSecondaryLocation() {
        return location("PlatnicyOdbiorcy");
    }

    public SyncLocation getPrimaryLocation() {
        return location("KthWartosc");
    }

    // pcmrepl.KontrahentImport: syncPole() - pole kontrahenta przychodzi z centrali, getPoleLocation() - gdzie jest wzorzec pola
    public boolean syncAdres() { return isSet("Adres"); }
    /**
     * Like syncAdres, each of the following sync methods tests the parameter named after the
     * method without its sync prefix. A stored name that differs from the method name, apart from
     * letter case, is never found and reads as false.
     */
    public boolean syncAktywny() { return isSet("Aktywny"); }
    public boolean syncBlokadaSprzedazy() { return isSet("BlokadaSprzedazy"); }
    public boolean syncCenaPoziom() { return isSet("CenaPoziom"); }
    public boolean syncDaneOpisowe() { return isSet("DaneOpisowe"); }
    public boolean syncDaneSegmentacyjne() { return isSet("DaneSegmentacyjne"); }
    public boolean syncDaneZNip() { return isSet("DaneZNip"); }
    public boolean syncDataUrodzenia() { return isSet("DataUrodzenia"); }
    public boolean syncDostawca() { return isSet("Dostawca"); }
    public boolean syncEmail() { return isSet("Email"); }
    public boolean syncFax() { return isSet("Fax"); }
    public boolean syncFormaPlatnosci() { return isSet("FormaPlatnosci"); }
    public boolean syncGrupa() { return isSet("Grupa"); }
    public boolean syncImieNazwisko() { return isSet("ImieNazwisko"); }
    public boolean syncKartaMatka() { return isSet("KartaMatka"); }
    public boolean syncKategoria() { return isSet("Kategoria"); }
    public boolean syncKodKarty() { return isSet("KodKarty"); }
    public boolean syncKodPocztowy() { return isSet("KodPocztowy"); }
    public boolean syncKontaBankowe() { return isSet("KontaBankowe"); }
    public boolean syncKontakt() { return isSet("Kontakt"); }
    public boolean syncKraj() { return isSet("Kraj"); }
    public boolean syncLimitKarty() { return isSet("LimitKarty"); }
    public boolean syncLimitKredytu() { return isSet("LimitKredytu"); }
    public boolean syncMiasto() { return isSet("Miasto"); }
    public boolean syncNaszeKonto() { return isSet("NaszeKonto"); }
    public boolean syncNazwa() { return isSet("Nazwa"); }
    public boolean syncNazwaPelna() { return isSet("NazwaPelna"); }
    public boolean syncNieReplikowacDoPOS() { return isSet("NieReplikowacDoPOS"); }
    public boolean syncNip() { return isSet("Nip"); }
    public boolean syncOdbiorca() { return isSet("Odbiorca"); }
    public boolean syncOpcje() { return isSet("Opcje"); }
    public boolean syncOpisKonta() { return isSet("OpisKonta"); }
    public boolean syncOpisKontrahentaCDN() { return isSet("OpisKontrahentaCDN"); }
    public boolean syncOsobaKontaktowa() { return isSet("OsobaKontaktowa"); }
    public boolean syncParamKontrahentaCRM() { return isSet("ParamKontrahentaCRM"); }
    public boolean syncPesel() { return isSet("Pesel"); }
    public boolean syncPoczta() { return isSet("Poczta"); }
    public boolean syncPracownik() { return isSet("Pracownik"); }
    public boolean syncProducent() { return isSet("Producent"); }
    public boolean syncPunktyKarty() { return isSet("PunktyKarty"); }
    public boolean syncRabat() { return isSet("Rabat"); }
    public boolean syncRabatKarty() { return isSet("RabatKarty"); }
    public boolean syncRodzaj() { return isSet("Rodzaj"); }
    public boolean syncSkrot() { return isSet("Skrot"); }
    public boolean syncStatusKarty() { return isSet("StatusKarty"); }
    public boolean syncStatusNonUE() { return isSet("StatusNonUE"); }
    public boolean syncStatusUE() { return isSet("StatusUE"); }
    public boolean syncStatusVat() { return isSet("StatusVat"); }
    public boolean syncTelefon() { return isSet("Telefon"); }
    public boolean syncUlica() { return isSet("Ulica"); }
    public boolean syncUwagi() { return isSet("Uwagi"); }
    public boolean syncWaznoscKarty() { return isSet("WaznoscKarty"); }
    public boolean syncWojewodztwo() { return isSet("Wojewodztwo"); }
    public boolean syncWww() { return isSet("Www"); }
    public boolean syncZobowDost() { return isSet("ZobowDost"); }
    public boolean syncZobowOdb() { return isSet("ZobowOdb"); }
    /**
     * Location getters follow the same naming rule: the parameter name is the method name without
     * get and Location. For example, getNrEORILocation reads NrEORI.
     */
    public SyncLocation getBDOLocation() { return location("BDO"); }
    public SyncLocation getCoWPoluIndeksKSeFZEDILocation() { return location("CoWPoluIndeksKSeFZEDI"); }
    public SyncLocation getDostPlatnikLocation() { return location("DostPlatnik"); }
    public SyncLocation getDostawcaSieciowyLocation() { return location("DostawcaSieciowy"); }
    public SyncLocation getDzialalnoscGospodarczaLocation() { return location("DzialalnoscGospodarcza"); }
    public SyncLocation getGLNLocation() { return location("GLN"); }
    public SyncLocation getIdWewnSklepuZNipKSeFLocation() { return location("IdWewnSklepuZNipKSeF"); }
    public SyncLocation getIdentyfikatorWewnZNipKSeFLocation() { return location("IdentyfikatorWewnZNipKSeF"); }
    public SyncLocation getIndeksKSEFLocation() { return location("IndeksKSEF"); }
    public SyncLocation getNrEORILocation() { return location("NrEORI"); }
    public SyncLocation getNrIDLocation() { return location("NrID"); }
    public SyncLocation getNrPRIORiNLocation() { return location("NrPRIORiN"); }
    public SyncLocation getOdbPlatnikLocation() { return location("OdbPlatnik"); }
    public SyncLocation getOkresRozliczeniowyLocation() { return location("OkresRozliczeniowy"); }
    public SyncLocation getOplataCukrowaLocation() { return location("OplataCukrowa"); }
    public SyncLocation getOplataOdMalpekLocation() { return location("OplataOdMalpek"); }
    public SyncLocation getPKDLocation() { return location("PKD"); }
    public SyncLocation getPodmiotPowiazanyLocation() { return location("PodmiotPowiazany"); }
    public SyncLocation getPotwierdzenieWSADLocation() { return location("PotwierdzenieWSAD"); }
    public SyncLocation getRolaPodmiotuTrzeciegoLocation() { return location("RolaPodmiotuTrzeciego"); }
    public SyncLocation getRozliczacPelnyVATMPPLocation() { return location("RozliczacPelnyVATMPP"); }
    public SyncLocation getWysylkaDoKSEFLocation() { return location("WysylkaDoKSEF"); }
    /**
     * These three are aliases named after their parameters. They return exactly what getLocation,
     * getSecondaryLocation and getPrimaryLocation return.
     */
    public SyncLocation getPlatnicyDostawcyLocation() { return getLocation(); }
    public SyncLocation getPlatnicyOdbiorcyLocation() { return getSecondaryLocation(); }
    public SyncLocation getKthWartoscLocation() { return getPrimaryLocation(); }
}
