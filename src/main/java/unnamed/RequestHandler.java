package unnamed;

//--- obsluga zasobu serwera REST (jedno zadanie)
public interface RequestHandler {

    HttpResponse handle(HttpMethod method, HttpRequest request, RequestContext context, String body);
}
