package unnamed;

import java.util.UUID;

//--- wydaje token Pc-Market dla zalogowanego klienta REST API (nowy, losowy przy kazdym zadaniu)
class TokenProvider {

    String getToken() {
        return UUID.randomUUID().toString();
    }
}
