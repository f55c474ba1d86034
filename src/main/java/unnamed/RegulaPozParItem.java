/*
 * Plain mutable holder, one getter and one setter per field, with no validation or derived values;
 * every field starts as null until set.
 */
package unnamed;

/** Pozycja paragonu objęta regułą lojalnościową (przed zapisem: pozycja kasy ReceiptItemId w parentId). */
class RegulaPozParItem {

    /**
     * Its meaning depends on the stage: before saving it carries the register's item id, so code
     * that reads it must know which stage the object is in.
     */
    private Integer parentId;
    private Integer parId;
    private Integer kolejnosc;
    private Integer kolejnoscRegulaPar;
    private Integer regulaId;
    private String tekst;
    private Integer opcja1;
    private Integer opcja2;
    /**
     * Money amount stored as given; no rounding or sign check is done here.
     */
    private Money wartosc;

    Integer getParentId() { return parentId; }
    void setParentId(Integer v) { parentId = v; }
    Integer getParId() { return parId; }
    void setParId(Integer v) { parId = v; }
    Integer getKolejnosc() { return kolejnosc; }
    void setKolejnosc(Integer v) { kolejnosc = v; }
    Integer getKolejnoscRegulaPar() { return kolejnoscRegulaPar; }
    void setKolejnoscRegulaPar(Integer v) { kolejnoscRegulaPar = v; }
    Integer getRegulaId() { return regulaId; }
    void setRegulaId(Integer v) { regulaId = v; }
    String getTekst() { return tekst; }
    void setTekst(String v) { tekst = v; }
    Integer getOpcja1() { return opcja1; }
    void setOpcja1(Integer v) { opcja1 = v; }
    Integer getOpcja2() { return opcja2; }
    void setOpcja2(Integer v) { opcja2 = v; }
    Money getWartosc() { return wartosc; }
    void setWartosc(Money v) { wartosc = v; }
}
