/*
 * Maps each kind of product note to the value stored in the Kolejnosc column of Notatki. getCode
 * and getId both return that stored number.
 */
package unnamed;

// Rodzaj notatki towaru (kolumna Kolejnosc tabeli Notatki).
public enum NoteKind {
    /**
     * The codes are fixed values, not ordinals, and they have gaps. For example, kolnotStareCeny
     * has ordinal 5 but code 10, so the stored number must come from getCode or getId and never
     * from ordinal().
     */
    kolnotNotatki(0),
    kolnotNotatki2(2),
    kolnotNotatki3(3),
    kolnotNotatki4(4),
    kolnotNotatki5(5),
    kolnotStareCeny(10),
    kolnotStaraCenaZak(11),
    kolnotLokalizacja(12),
    kolnotNazwaBotaniczna(13),
    kolnotJMIdCenyJednostkowej(14),
    kolnotNajnizszeCenySp(15),
    kolnotPodlegaMPP(16),
    kolnotNrDrukarek(17),
    kolnotPytacOWyslanieNaDrukarki(18),
    kolnotDanieNaWage(19),
    kolnotZestawJakoReceptura(20),
    kolnotUslugaGastronomiczna(21),
    kolnotUslugaCateringowa(22),
    kolnotGastroSerwis(23),
    kolnotEmperia(24),
    kolnotOstatniImportCenyOrlen(25),
    kolnotAtrGastro0(26),
    kolnotAtrGastro1(27),
    kolnotAtrGastro2(28),
    kolnotAtrGastro3(29),
    kolnotAtrGastro4(30),
    kolnotAtrGastro5(31),
    kolnotAtrGastro6(32),
    kolnotAtrGastro7(33),
    kolnotAtrGastro8(34),
    kolnotAtrGastro9(35),
    kolnotNotatki100(100);

    private final int code;

    NoteKind(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return code;
    }
}
