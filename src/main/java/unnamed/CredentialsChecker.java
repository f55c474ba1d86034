package unnamed;

//--- dane logowania do bazy i kontrola hasla uzytkownika
public class CredentialsChecker {

    //Dane logowania do bazy: adres JDBC, uzytkownik, haslo; nazwy aplikacji DriverManager nie przekazuje
    public static Credentials create(String url, String userName, String password, String appName) {
        return new Credentials(AuthType.Basic, new String[] { userName, password }, url);
    }

    public static Credentials build(String url, String userName, String password, String appName) { return create(url, userName, password, appName); }
    public static Credentials createParams(String url, String userName, String password, String appName) { return create(url, userName, password, appName); }

    //Skrot hasla uzytkownika (MD5 hasla z identyfikatorem uzytkownika), przesylany zamiast hasla otwartego
    public static String hash(String userId, String password) throws java.io.UnsupportedEncodingException, java.security.NoSuchAlgorithmException {
        return CommandNames.md5Hash(password, userId);
    }

    //Haslo podane przez uzytkownika userId zgodne z haslem zapisanym w bazie (wielkosc liter wg parametru)
    public static boolean check(String userId, String expectedPassword, String password, boolean caseSensitive) {
        return caseSensitive ? expectedPassword.equals(password) : expectedPassword.equalsIgnoreCase(password);
    }
}
