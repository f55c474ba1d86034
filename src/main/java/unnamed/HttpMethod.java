package unnamed;

//--- metoda zadania HTTP
public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH
}
