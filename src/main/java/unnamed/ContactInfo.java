package unnamed;

// Dane kontaktowe kontrahenta: telefon i e-mail (Kontrahent.parseKontakt / formatKontakt).
public class ContactInfo {

    private String telefon;
    private String email;

    public String getTelefon() { return telefon; }
    public void setTelefon(String v) { telefon = v; }
    public String getEmail() { return email; }
    public void setEmail(String v) { email = v; }
}
