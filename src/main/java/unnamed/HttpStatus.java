/*
 * HTTP status values used in replies, each tied to its numeric code.
 */
package unnamed;

//--- kod odpowiedzi HTTP
public enum HttpStatus {
    /**
     * The constant names use underscores where the standard reason phrases have spaces.
     */
    OK(200), Unauthorized(401), Forbidden(403), Not_Found(404), Method_Not_Allowed(405), Internal_Server_Error(500);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
