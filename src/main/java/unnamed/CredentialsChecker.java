package unnamed;

//--- dane logowania do bazy i kontrola hasla uzytkownika
public class CredentialsChecker {

    //Dane logowania do bazy: adres JDBC, uzytkownik, haslo; nazwy aplikacji DriverManager nie przekazuje
    public static Credentials create(String url, String userName, String password, String appName) {
        return new Credentials(AuthType.Basic, new String[] { userName, password }, url);
    }

    public static Credentials build(String url, String userName, String password, String appName) { return create(url, userName, password, appName); }
    public static Credentials createParams(String url, String userName, String password, String appName) { return create(url, userName, password, appName); }

    //Haslo podane przez uzytkownika userId zgodne z haslem zapisanym w bazie (wielkosc liter wg parametru)
    public static boolean check(String userId, String expectedPassword, String password, boolean caseSensitive) {
        return caseSensitive ? expectedPassword.equals(password) : expectedPassword.equalsIgnoreCase(password);
    }
}
