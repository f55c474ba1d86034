/*
 * Maps each meaning of a contractor attribute to the integer code stored in the Znaczenie column
 * of KontrOpis. getCode, getValue, getId and getKey all return that same code. Codes are not
 * unique: znkoGmina shares 115 with znkoMinKontrOpisDaneAdresowe, and znkoWojewodztwo shares 117
 * with znkoMaxKontrOpisDaneAdresowe. Any lookup from a code back to a constant must therefore
 * choose between two matches.
 */
package unnamed;

// Znaczenie informacji dodatkowej kontrahenta (kolumna Znaczenie tabeli KontrOpis).
public enum AttributeKind {
    znkoOpcje(1),
    znkoPesel(2),
    znkoNrID(3),
    znkoGLN(4),
    znkoImieOsobyFizycznej(61),
    znkoNazwiskoOsobyFizycznej(62),
    znkoWiek(63),
    znkoDataUrodzenia(64),
    znkoKartaMatka(65),
    znkoNaszeKonto(66),
    znkoPunktyPocz(67),
    znkoNumerObcySklepu(68),
    znkoNieReplikowacDoPOS(69),
    znkoDostPlatnik(70),
    znkoOdbPlatnik(71),
    znkoPotwierdzenieWSAD(72),
    znkoRozliczacPelnyVATMPP(73),
    znkoDomyslnieZobowDost(74),
    znkoDomyslnieZobowOdb(75),
    znkoPracownik(76),
    znkoBlokadaSprzedazy(77),
    znkoPKD(106),
    znkoPKDGlowny(107),
    znkoRodzajPodmiotu(108),
    znkoDzialalnoscGospodarcza(109),
    znkoGmina(115),
    /**
     * This constant and znkoMaxKontrOpisDaneAdresowe bound the range 115 to 117, which holds
     * znkoGmina, znkoPowiat and znkoWojewodztwo.
     */
    znkoMinKontrOpisDaneAdresowe(115),
    znkoPowiat(116),
    /**
     * Declared before znkoWojewodztwo with the same code 117, so a search in declaration order
     * finds this constant first.
     */
    znkoMaxKontrOpisDaneAdresowe(117),
    znkoWojewodztwo(117),
    znkoDataSprDzialalnoscGospodarcza(157),
    znkoCzynnyPodatnikVat(158),
    znkoCzynnyPodatnikUE(159),
    znkoCzynnyPodatnikNonUE(160),
    znkoDataSprStatusuVat(161),
    znkoBDO(200),
    znkoCentralnyIdentyfikatorFlotowy(201),
    znkoCoWPoluIndeksKSeFZEDI(202),
    znkoDataSprStatusuNonUE(203),
    znkoDataSprStatusuUE(204),
    znkoDataUmowyOkresRozl(205),
    znkoDomyslnyNrKasyMPlatform(206),
    znkoDostawcaSieciowy(207),
    znkoEkspEDIFTPEmailPoZapisieDok(208),
    znkoEkspEDIWybSterEmail(209),
    znkoEkspEDIWybSterFTP(210),
    znkoEkspEDIWybSterLokal(211),
    znkoEkspKatalogLokalny(212),
    znkoEkspKatalogZdalny(213),
    znkoEkspPolaczenieFTP(214),
    znkoEkspSterownikEDI(215),
    znkoEkspSterownikEDIEmail(216),
    znkoEkspSterownikEDILokalny(217),
    znkoEksportEdi(218),
    znkoIdWewnSklepuZNipKSeF(219),
    znkoIdentyfikatorWewnZNipKSeF(220),
    znkoImportEdi(221),
    znkoIndeksKSEF(222),
    znkoNaliczacOplateCukrowa(223),
    znkoNaliczacOplateOdMalpek(224),
    znkoNrEORI(225),
    znkoNrPRIORiN(226),
    znkoNrSeryjnyCentraliMM(227),
    znkoNrUmowyOkresRoz(228),
    znkoNumerSklepuMPlatform(229),
    znkoOkresRozliczeniowy(230),
    znkoPodmiotPowiazany(231),
    znkoRolaPodmiotuTrzeciego(232),
    znkoSklepIdWPodsieci(233),
    znkoSpecjalneBlokadyWSklepie(234),
    znkoTargetyNaDniTygodnia(235),
    znkoWysylkaDoKSEF(236);

    private final int code;

    AttributeKind(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public int getId() { return code; }

    public int getKey() {
        return code;
    }
}
