/*
 * Immutable holder of the status, content type and body bytes of a reply.
 */
package unnamed;

//--- odpowiedz HTTP: kod, typ i tresc
public class HttpResponse {

    private final HttpStatus status;
    private final String contentType;
    private final byte[] body;

    public HttpResponse(HttpStatus status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the array itself, not a copy, so a caller that changes it alters the response body.
     */
    public byte[] getBody() {
        return body;
    }
}
