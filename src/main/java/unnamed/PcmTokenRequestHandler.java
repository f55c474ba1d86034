/*
 * Answers GET requests with a JSON object whose pcmtoken field holds the provider's token encoded
 * in Base64; other methods get 405 with an empty object.
 */
package unnamed;

import java.util.logging.Level;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

class PcmTokenRequestHandler implements RequestHandler {

    private PooledConnection accessor;
    private AppLogger logger;
    private TokenProvider tokenProvider;

    public PcmTokenRequestHandler(TokenProvider tokenProvider, PooledConnection accessor, AppLogger logger) {
        this.accessor = accessor;
        this.logger = logger;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public HttpResponse handle(HttpMethod method, HttpRequest request, RequestContext context, String body) {

        DbConnection conn = null;
        try {
            if (method != HttpMethod.GET) {
                return new JsonResponse(HttpStatus.Method_Not_Allowed, new JSONObject());
            }

            String pcmToken = tokenProvider.getToken();

            JSONObject json = new JSONObject();
            // getBytes uses the platform default charset, so the encoded bytes of a non-ASCII
            // token depend on the system.
            json.put("pcmtoken", new String(Base64.encode(pcmToken.getBytes())));

            return new JsonResponse(HttpStatus.OK, json);
        }
        catch (Throwable e) {
            logger.log(Level.SEVERE, "REST API " + e.getMessage(), e);
            // Errors are logged and turned into a null response instead of propagating.
            return null;
        }
        finally {
            if (conn != null) {
                conn.close();
            }
            // The accessor is released after every request on every path; with a ConnectionHandle,
            // only the first release takes effect.
            if (accessor != null) {
                accessor.release();
            }
        }
    }
}
