/*
 * Mutable holder for the separate parts of an address; every field starts null and each getter and
 * setter pair reads or replaces one field without checks.
 */
package unnamed;

// Adres kontrahenta rozłożony na pola (Kontrahent.parseAdres / formatAdres).
public class PostalAddress {

    /**
     * Fields are independent: setting one never clears or reformats another, so code filling this
     * object must set each part it knows.
     */
    private String ulica;
    private String nrDomu;
    private String kodPocztowy;
    private String poczta;
    private String miasto;
    private String wojewodztwo;

    public String getUlica() { return ulica; }
    public void setUlica(String v) { ulica = v; }
    public String getNrDomu() { return nrDomu; }
    public void setNrDomu(String v) { nrDomu = v; }
    public String getKodPocztowy() { return kodPocztowy; }
    public void setKodPocztowy(String v) { kodPocztowy = v; }
    public String getPoczta() { return poczta; }
    public void setPoczta(String v) { poczta = v; }
    public String getMiasto() { return miasto; }
    public void setMiasto(String v) { miasto = v; }
    public String getWojewodztwo() { return wojewodztwo; }
    public void setWojewodztwo(String v) { wojewodztwo = v; }
}
