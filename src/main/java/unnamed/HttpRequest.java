/*
 * Wraps a request URI and its headers and exposes only the path and a header lookup.
 */
package unnamed;

import java.net.URI;

import com.sun.net.httpserver.Headers;

//--- zadanie HTTP: adres i naglowki
public class HttpRequest {

    private final URI uri;
    private final Headers headers;

    public HttpRequest(URI uri, Headers headers) {
        this.uri = uri;
        this.headers = headers;
    }

    public String getPath() {
        return uri.getPath();
    }

    public String getHeader(String name) {
        // Returns the first value of the named header, or null when the header is absent.
        return headers.getFirst(name);
    }
}
