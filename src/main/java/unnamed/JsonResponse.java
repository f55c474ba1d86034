/*
 * Builds an HTTP response whose body is the JSON object's text encoded as UTF-8, with a matching
 * JSON content type.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

//--- odpowiedz HTTP z obiektem JSON
public class JsonResponse extends HttpResponse {

    public JsonResponse(HttpStatus status, JSONObject json) {
        super(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
