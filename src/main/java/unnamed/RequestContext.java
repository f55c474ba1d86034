package unnamed;

//--- kontekst zadania: baza (nazwa konta) i zalogowany uzytkownik
public class RequestContext {

    public final String databaseName;
    public final String userId;

    public RequestContext(String databaseName, String userId) {
        this.databaseName = databaseName;
        this.userId = userId;
    }
}
