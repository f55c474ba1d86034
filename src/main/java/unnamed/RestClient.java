/*
 * Minimal HTTP client for stopping a server remotely. create fixes the base URI and timeout, and
 * shutdownServer posts an empty body to /shutdown with java.net.http, mapping failures to
 * RestClientException.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Klient kontrolera serwera ({@link ServerController}) po HTTP.
 */
public class RestClient {

    private final URI baseUri;
    private final Duration timeout;

    private RestClient(URI baseUri, Duration timeout) {
        this.baseUri = baseUri;
        this.timeout = timeout;
    }

    /**
     * @param timeout czas oczekiwania na odpowiedź; null - 30 sekund
     * @param secure  https zamiast http
     */
    public static RestClient create(String host, int port, Duration timeout, boolean secure) {
        return new RestClient(URI.create((secure ? "https" : "http") + "://" + host + ":" + port),
                timeout == null ? Duration.ofSeconds(30) : timeout);
    }

    /** Zatrzymuje serwer; wraca, gdy serwer zakończył pracę. */
    public void shutdownServer() throws RestClientException {
        HttpRequest request = HttpRequest.newBuilder(baseUri.resolve("/shutdown")).timeout(timeout)
                .POST(HttpRequest.BodyPublishers.noBody()).build();
        HttpResponse<String> response;
        try {
            // An expired request timeout surfaces as HttpTimeoutException, a subclass of
            // IOException, so it is reported as no connection.
            response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new RestClientException("Brak połączenia z serwerem " + baseUri + ": " + e, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RestClientException("Przerwano zatrzymywanie serwera " + baseUri, e);
        }
        // Only status 200 counts as success; any other code, including other 2xx codes, is
        // reported as a refusal.
        if (response.statusCode() != 200) {
            throw new RestClientException("Serwer " + baseUri + " odmówił zatrzymania, kod " + response.statusCode());
        }
    }
}
