package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.JsonArray;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.KontrOpis;
import unnamed.AttributeKind;

/**
 * Rekordy informacji dodatkowych przekazywane z usługi są zaopatrzone w kody znaczeniowe.
 * Ten obiekt przechowuje zbiór wartości pól o znaczeniu danych dodatkowych, indeksowane kodami.
 */
public class ZnkoFieldSet {

    /**
     * Indeksowane kodami wartości pól o znaczeniu danych dodatkowych.
     */
    private HashMap valuesByCode = new HashMap();

    /**
     * Posortowany rosnąco zbiór kodów pól o znaczeniu danych dodatkowych.
     */
    private ArrayList sortedCodes = new ArrayList();

    /**
     * Tworzy obiekt przechowujący wartości pól opatrzone kodami opisującymi znaczenie danych dodatkowych.
     * <p>
     * @param source zbiór wartości pól o znaczeniu danych dodatkowych
     * @throws Exception gdy odczyt rekordów się nie powiedzie
     */
    public ZnkoFieldSet(DataRecordList source) throws Exception {
        // Any failure, such as a non-DataRecord element or a failed "Znaczenie" read, is rethrown
        // as a checked Exception with the original message and cause. The object is then never
        // returned half-built.
        try {

            for (int a = 0; a < source.size(); a++) {

                DataRecord info = (DataRecord) source.get(a);

                // For a duplicate code the later record replaces the earlier one in the map, but
                // sortedCodes keeps every occurrence. Example: codes 5, 3, 5 give two map entries
                // and sortedCodes [3, 5, 5].
                int znaczenie = info.getInt("Znaczenie");
                this.valuesByCode.put(znaczenie, info);
                this.sortedCodes.add(znaczenie);
            }

            // Sorted once after loading. getRecords61To62AndExtra depends on this ascending order.
            Collections.sort(this.sortedCodes,
                             new ZnkoCodeComparator(this));

        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Tworzy obiekt przechowujący wartości pól opatrzone kodami opisującymi znaczenie danych dodatkowych.
     * <p>
     * @param source zbiór wartości pól o znaczeniu danych dodatkowych
     * @throws Exception gdy odczyt rekordów się nie powiedzie
     */
    public ZnkoFieldSet(ArrayList source) throws Exception {
        // Elements must be KontrOpis, otherwise a ClassCastException is rethrown as a checked
        // Exception. The duplicate-code behaviour matches the other constructor.
        try {

            for (int a = 0; a < source.size(); a++) {

                KontrOpis opis = (KontrOpis) source.get(a);

                int znaczenie = opis.getZnaczenie();
                // Both constructors store a DataRecord under each code, so getTextByCode reads
                // values the same way whichever constructor was used.
                this.valuesByCode.put(znaczenie,
                                      opis.toRecord(false));
                this.sortedCodes.add(znaczenie);
            }

            // Ascending sort, same order as the DataRecordList constructor.
            Collections.sort(this.sortedCodes,
                             new ZnkoCodeSortComparator(this));

        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Zwraca wartość pola zapisaną pod podanym kodem.
     * <p>
     * Wartości pól są zapisane w strukturach typu DataRecord, pod kluczem "Tekst".
     * <p>
     * @param code kod pola
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getTextByCode(int code) {

        // The int argument is autoboxed to Integer, matching the Integer keys put by the
        // constructors.
        DataRecord textRec = (DataRecord) this.valuesByCode.get(code);

        // null means no record with this code was loaded.
        if (textRec == null) {
            return null;
        } else {
            return textRec.getString("Tekst");
        }
    }

    // te same pola pod nazwami z CustomerHistory
    public String getFirstName() { return getImieOsobyFizycznej(); }
    public String getLastName() { return getNazwiskoOsobyFizycznej(); }
    public String getCommune() { return getGmina(); }
    public String getCounty() { return getPowiat(); }
    public String getVoivodeship() { return getWojewodztwo(); }
    public String getBdoNumber() { return getBDO(); }
    public String getEoriNumber() { return getNrEORI(); }
    public String getGln() { return getGLN(); }
    public String getEntityType() { return getRodzajPodmiotu(); }

    /**
     * Zwraca wartość pola o znaczeniu daty urodzenia.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDataUrodzenia() {
        // This getter and the ones below each look up one AttributeKind code, so null always means
        // that code was absent from the source.
        return this.getTextByCode(AttributeKind.znkoDataUrodzenia.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu wieku.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getWiek() {
        return this.getTextByCode(AttributeKind.znkoWiek.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu karty matki.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getKartaMatka() {
        return this.getTextByCode(AttributeKind.znkoKartaMatka.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu naszego konta.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNaszeKonto() {
        return this.getTextByCode(AttributeKind.znkoNaszeKonto.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu obcego numeru sklepu.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNumerObcySklepu() {
        return this.getTextByCode(AttributeKind.znkoNumerObcySklepu.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu punktów początkowych.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPunktyPocz() {
        return this.getTextByCode(AttributeKind.znkoPunktyPocz.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu "nie replikować do POS".
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNieReplikowacDoPOS() {
        return this.getTextByCode(AttributeKind.znkoNieReplikowacDoPOS.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu płatnika dostawcy.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDostPlatnik() {
        return this.getTextByCode(AttributeKind.znkoDostPlatnik.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu płatnika odbiorcy.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getOdbPlatnik() {
        return this.getTextByCode(AttributeKind.znkoOdbPlatnik.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru seryjnego centrali MM.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNrSeryjnyCentraliMM() {
        return this.getTextByCode(AttributeKind.znkoNrSeryjnyCentraliMM.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu centralnego identyfikatora flotowego.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getCentralnyIdentyfikatorFlotowy() {
        return this.getTextByCode(AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu blokady sprzedaży.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getBlokadaSprzedazy() {
        return this.getTextByCode(AttributeKind.znkoBlokadaSprzedazy.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu potwierdzenia WSAD.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPotwierdzenieWSAD() {
        return this.getTextByCode(AttributeKind.znkoPotwierdzenieWSAD.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu rozliczania pełnego VAT w MPP.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getRozliczacPelnyVATMPP() {
        return this.getTextByCode(AttributeKind.znkoRozliczacPelnyVATMPP.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu daty sprawdzenia statusu VAT.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDataSprStatusuVat() {
        return this.getTextByCode(AttributeKind.znkoDataSprStatusuVat.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu daty sprawdzenia statusu UE.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDataSprStatusuUE() {
        return this.getTextByCode(AttributeKind.znkoDataSprStatusuUE.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu daty sprawdzenia statusu spoza UE.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDataSprStatusuNonUE() {
        return this.getTextByCode(AttributeKind.znkoDataSprStatusuNonUE.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu domyślnych zobowiązań dostawcy.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDomyslnieZobowDost() {
        return this.getTextByCode(AttributeKind.znkoDomyslnieZobowDost.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu domyślnych zobowiązań odbiorcy.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDomyslnieZobowOdb() {
        return this.getTextByCode(AttributeKind.znkoDomyslnieZobowOdb.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu informacji, że kontrahent jest pracownikiem.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPracownik() {
        return this.getTextByCode(AttributeKind.znkoPracownik.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu nr PESEL.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPesel() {
        return this.getTextByCode(AttributeKind.znkoPesel.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu "podmiot powiązany".
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPodmiotPowiazany() {
        return this.getTextByCode(AttributeKind.znkoPodmiotPowiazany.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru PRIORiN.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNrPRIORiN() {
        return this.getTextByCode(AttributeKind.znkoNrPRIORiN.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu naliczania opłaty cukrowej.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNaliczacOplateCukrowa() {
        return this.getTextByCode(AttributeKind.znkoNaliczacOplateCukrowa.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu naliczania opłaty od małpek.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNaliczacOplateOdMalpek() {
        return this.getTextByCode(AttributeKind.znkoNaliczacOplateOdMalpek.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu, że dostawca sieciowy.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDostawcaSieciowy() {
        return this.getTextByCode(AttributeKind.znkoDostawcaSieciowy.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu okresu rozliczeniowego.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getOkresRozliczeniowy() {
        return this.getTextByCode(AttributeKind.znkoOkresRozliczeniowy.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru umowy okresu rozliczeniowego.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNrUmowyOkresRoz() {
        return this.getTextByCode(AttributeKind.znkoNrUmowyOkresRoz.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu daty umowy okresu rozliczeniowego.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDataUmowyOkresRozl() {
        return this.getTextByCode(AttributeKind.znkoDataUmowyOkresRozl.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru EORI.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNrEORI() {
        return this.getTextByCode(AttributeKind.znkoNrEORI.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru GLN.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getGLN() {
        return this.getTextByCode(AttributeKind.znkoGLN.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru BDO.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getBDO() {
        return this.getTextByCode(AttributeKind.znkoBDO.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu wysyłki do KSeF.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getWysylkaDoKSEF() {
        return this.getTextByCode(AttributeKind.znkoWysylkaDoKSEF.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu roli podmiotu trzeciego.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getRolaPodmiotuTrzeciego() {
        return this.getTextByCode(AttributeKind.znkoRolaPodmiotuTrzeciego.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu numeru ID podmiotu.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNrID() {
        return this.getTextByCode(AttributeKind.znkoNrID.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu imienia osoby fizycznej.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getImieOsobyFizycznej() {
        return this.getTextByCode(AttributeKind.znkoImieOsobyFizycznej.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu nazwiska osoby fizycznej.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getNazwiskoOsobyFizycznej() {
        return this.getTextByCode(AttributeKind.znkoNazwiskoOsobyFizycznej.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu rodzaju podmiotu.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getRodzajPodmiotu() {
        return this.getTextByCode(AttributeKind.znkoRodzajPodmiotu.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu indeksu KSEF.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getIndeksKSEF() {
        return this.getTextByCode(AttributeKind.znkoIndeksKSEF.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu identyfikatora wewnętrznego z NIP w KSeF.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getIdentyfikatorWewnZNipKSeF() {
        return this.getTextByCode(AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu identyfikatora wewnętrznego sklepu z NIP w KSeF.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getIdWewnSklepuZNipKSeF() {
        return this.getTextByCode(AttributeKind.znkoIdWewnSklepuZNipKSeF.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu informacji co w polu "indeks KSeF" z EDI.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getCoWPoluIndeksKSeFZEDI() {
        return this.getTextByCode(AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu działalności gospodarczej.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDzialalnoscGospodarcza() {
        return this.getTextByCode(AttributeKind.znkoDzialalnoscGospodarcza.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu daty sprawdzenia działalności gospodarczej.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getDataSprDzialalnoscGospodarcza() {
        return this.getTextByCode(AttributeKind.znkoDataSprDzialalnoscGospodarcza.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu głównego kodu PKD.
     *
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPKDGlowny() {
        return this.getTextByCode(AttributeKind.znkoPKDGlowny.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu kodu PKD.
     *
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPKD() {
        return this.getTextByCode(AttributeKind.znkoPKD.getCode());
    }

    /**
     * Zwraca rekordy pól o kodach 63..77, które są dostępne.
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getRecords63To77() {

        // A new array is built on every call, so adding to or removing from the returned list does
        // not change this set.
        JsonArray adres = new JsonArray(JsonType.STRUCT);

        // Records come out in this array order, not in load order. Absent codes are skipped, so
        // the list holds 0 to 15 records.
        int adresKores[] = {63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77};
        for (int a = 0; a < adresKores.length; a++) {
            if (this.valuesByCode.containsKey(adresKores[a])) {
                adres.add(this.valuesByCode.get(adresKores[a]));
            }
        }

        return adres;
    }

    /**
     * Zwraca wartość pola o znaczeniu powiatu.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getPowiat() {
        return this.getTextByCode(AttributeKind.znkoPowiat.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu gminy.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getGmina() {
        return this.getTextByCode(AttributeKind.znkoGmina.getCode());
    }

    /**
     * Zwraca wartość pola o znaczeniu województwa.
     * <p>
     * @return wartość pola, null jeśli nie mamy takiego pola.
     */
    public String getWojewodztwo() {
        return this.getTextByCode(AttributeKind.znkoWojewodztwo.getCode());
    }

    /**
     * Zwraca rekordy pól o kodach 61 i 62 oraz o kodach z zakresu 8000..9999.
     *
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getRecords61To62AndExtra() {

        JsonArray adres = new JsonArray(JsonType.STRUCT);

        // Codes 61 and 62 come first, in that order, followed by the range records.
        int adresKores[] = {61, 62};
        for (int a = 0; a < adresKores.length; a++) {
            if (this.valuesByCode.containsKey(adresKores[a])) {
                adres.add(this.valuesByCode.get(adresKores[a]));
            }
        }

        // dołącz pola o kodach 8000..9999 w kolejności rosnącej
        for (int a = 0; a < this.sortedCodes.size(); a++) {
            // sortedCodes holds only the Integer codes added by the constructors.
            int kod = (Integer) this.sortedCodes.get(a);

            // Both bounds are inclusive: 8000 and 9999 are taken, 7999 and 10000 are not. A code
            // loaded twice appears twice in sortedCodes, so its record is added twice. Example:
            // 8001 loaded twice gives two identical entries.
            if (kod >= 8000 && kod <= 9999
                    && this.valuesByCode.containsKey(kod)) {
                adres.add(this.valuesByCode.get(kod));
            }
        }

        return adres;
    }

    /**
     * Zwraca rekordy pól o kodach 115..117, które są dostępne.
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getRecords115To117() {

        JsonArray adres = new JsonArray(JsonType.STRUCT);

        // Records for 115, 116 and 117 in that order; missing codes are skipped.
        int adresKores[] = {115, 116, 117};
        for (int a = 0; a < adresKores.length; a++) {
            if (this.valuesByCode.containsKey(adresKores[a])) {
                adres.add(this.valuesByCode.get(adresKores[a]));
            }
        }

        return adres;
    }

    /**
     * Zwraca rekordy pól o kodach 127, 129 i 130, które są dostępne.
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getRecords127To130() {

        JsonArray adres = new JsonArray(JsonType.STRUCT);

        // Only 127, 129 and 130 are taken; 128 is not part of this list.
        int adresKores[] = {127, 129, 130};
        for (int a = 0; a < adresKores.length; a++) {
            if (this.valuesByCode.containsKey(adresKores[a])) {
                adres.add(this.valuesByCode.get(adresKores[a]));
            }
        }

        return adres;
    }

    /**
     * Zwraca rekordy pól o kodach 1..4, które są dostępne.
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getRecords1To4() {

        JsonArray adres = new JsonArray(JsonType.STRUCT);

        // Records for codes 1 to 4 in ascending order; missing codes are skipped, and an empty
        // list is returned when none are present.
        int adresKores[] = {1, 2, 3, 4};
        for (int a = 0; a < adresKores.length; a++) {
            if (this.valuesByCode.containsKey(adresKores[a])) {
                adres.add(this.valuesByCode.get(adresKores[a]));
            }
        }

        return adres;
    }

    // te same listy pod nazwami z KontrahentImport
    public DataRecordList getDaneOpisowe() { return getRecords63To77(); }
    public DataRecordList getOpisKontrahentaCDN() { return getRecords61To62AndExtra(); }
    public DataRecordList getDaneOpisoweZNIP() { return getRecords115To117(); }
    public DataRecordList getParamKontrahentaCRM() { return getRecords1To4(); }

    /**
     * Zwraca rekordy danych segmentacyjnych z NIP (kody 106..109 i 157..161), które są dostępne.
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getDaneSegmentacyjneZNIP() {

        JsonArray dane = new JsonArray(JsonType.STRUCT);

        // Two separate ranges: 106 to 109, then 157 to 161. Codes 110 to 156 are not included.
        // Output follows this array order.
        int kody[] = {106, 107, 108, 109, 157, 158, 159, 160, 161};
        for (int a = 0; a < kody.length; a++) {
            if (this.valuesByCode.containsKey(kody[a])) {
                dane.add(this.valuesByCode.get(kody[a]));
            }
        }

        return dane;
    }

    /**
     * Zwraca rekordy statusów podatnika (czynny podatnik VAT, VAT UE, VAT nonUE), które są dostępne.
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getStatusyPodatnika() {

        JsonArray statusy = new JsonArray(JsonType.STRUCT);

        // Order is the VAT status, then UE, then nonUE. Only the codes that are present are
        // returned.
        int kody[] = {AttributeKind.znkoCzynnyPodatnikVat.getCode(),
            AttributeKind.znkoCzynnyPodatnikUE.getCode(),
            AttributeKind.znkoCzynnyPodatnikNonUE.getCode()};
        for (int a = 0; a < kody.length; a++) {
            if (this.valuesByCode.containsKey(kody[a])) {
                statusy.add(this.valuesByCode.get(kody[a]));
            }
        }

        return statusy;
    }

    /**
     * Zwraca rekordy pól konfiguracji eksportów (połączenie FTP, katalogi, sterowniki EDI).
     * <p>
     * @return lista rekordów, pusta jeśli nie mamy takich pól.
     */
    public DataRecordList getExportConfigRecords() {

        JsonArray opcjonalneEksporty = new JsonArray(JsonType.STRUCT);

        // Output follows this array order. Codes missing from the set are skipped, so any subset,
        // including none, can come back.
        int palcoweCodes[] = {AttributeKind.znkoEkspPolaczenieFTP.getCode(),
            AttributeKind.znkoEkspKatalogLokalny.getCode(),
            AttributeKind.znkoEkspKatalogZdalny.getCode(),
            AttributeKind.znkoEkspSterownikEDI.getCode(),
            AttributeKind.znkoEkspSterownikEDILokalny.getCode(),
            AttributeKind.znkoEkspSterownikEDIEmail.getCode(),
            AttributeKind.znkoEkspEDIWybSterFTP.getCode(),
            AttributeKind.znkoEkspEDIWybSterLokal.getCode(),
            AttributeKind.znkoEkspEDIWybSterEmail.getCode(),
            AttributeKind.znkoEkspEDIFTPEmailPoZapisieDok.getCode()};
        for (int i = 0; i < palcoweCodes.length; i++) {
            if (this.valuesByCode.containsKey(palcoweCodes[i])) {
                opcjonalneEksporty.add(this.valuesByCode.get(palcoweCodes[i]));
            }
        }

        return opcjonalneEksporty;
    }
}
