package unnamed;

//--- dane logowania: rodzaj uwierzytelnienia i jego czesci (Basic: uzytkownik, haslo);
//--- dla bazy danych takze adres JDBC (CredentialsChecker.create)
public class Credentials {

    private final AuthType authType;
    private final String[] parts;
    private final String url;

    public Credentials(AuthType authType, String... parts) {
        this(authType, parts, null);
    }

    Credentials(AuthType authType, String[] parts, String url) {
        this.authType = authType;
        this.parts = parts;
        this.url = url;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getPart(int index) {
        return parts[index];
    }

    public String getUserName() { return getPart(0); }

    public String getUrl() {
        return url;
    }
}
