package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;

import unnamed.ProgressMonitor;
import unnamed.ProgressUnit;
import unnamed.RestClientException;
import unnamed.ServerConnection;
import unnamed.CommandException;
import unnamed.ServiceException;
import unnamed.CommandNames;
import unnamed.ResultMap;
import unnamed.JsonException;
import unnamed.DataRecord;
import unnamed.AppLogger;

/**
 * Same contract as ServerRequestRunner: the outcome is left in result or error rather than
 * returned or thrown.
 */
class ServerValueRunner implements Runnable {

    /**
     * Nawiązane połączenie z serwerem.
     */
    private ServerConnection connection;

    /**
     * Kontekst, do którego przekazywane są komunikaty o błędach.
     */
    private AppLogger context;

    /**
     * Nazwa operacji żądanej z serwera.
     */
    private ReplicationOperation operation;

    /**
     * Struktura z parametrami żądania.
     */
    private DataRecord params = null;

    /**
     * Wynik żądania, czyli struktura "Return" odebrana z serwera.
     */
    DataRecord result = null;

    /**
     * Wyjątek zgłoszony na etapie wykonania żądania w metodzie run().
     */
    ServiceException error = null;

    /**
     * Opcjonalny monitor postępu wykonania żądania.
     */
    ProgressMonitor progressMonitor = null;

    /**
     * Tworzy obiekt wykonujący żądanie komendy serwera.
     *
     * @param context kontekst, do którego przekazywane są komunikaty o błędach
     * @param params struktura z parametrami żądania
     */
    public ServerValueRunner(ServerConnection connection,
                             AppLogger context,
                             ReplicationOperation operation,
                             DataRecord params) {

        this.connection = connection;
        this.context = context;
        this.params = params;
        this.operation = operation;
    }

    /**
     * Wykonuje żądanie do serwera i zapamiętuje zwróconą strukturę "Return".
     *
     */
    @Override
    public void run() {
        try {

            ResultMap request = ReplCommandCodes.toFunctionRequest(operation);
            // A null params becomes an empty record, so "Params" is always present in the request.
            if (this.params == null) {
                this.params = new ResultMap();
            }
            request.put("Params", this.params);

            // 50% before the call, 100% only after a true result.
            if (this.progressMonitor != null) {
                this.progressMonitor.setProgress(ProgressUnit.PERCENT, 50);
            }

            DataRecord resp = this.connection.execute(request);
            if (!ReplCommandCodes.isResultTrue(resp)) {
                CommandNames.rethrowRemoteException(resp);
            } else {

                // "Return" is read without a hasKey check. A response that lacks it is handled
                // however DataRecord.getRecord treats a missing key, which differs from
                // ServerRequestRunner.
                this.result = resp.getRecord("Return");
                if (this.progressMonitor != null) {
                    this.progressMonitor.setProgress(ProgressUnit.PERCENT, 100);
                }
            }
        } catch (CommandException ex) {

            // Command, REST and JSON failures are logged and wrapped with the same message. The
            // cause is preserved.
            ReplLogger.log(this.context, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
            this.error = new ServiceException("Błąd przy pobieraniu informacji z serwera", ex);
        } catch (RestClientException ex) {

            ReplLogger.log(this.context, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
            this.error = new ServiceException("Błąd przy pobieraniu informacji z serwera", ex);
        } catch (JsonException ex) {

            ReplLogger.log(this.context, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
            this.error = new ServiceException("Błąd przy pobieraniu informacji z serwera", ex);
        } catch (ServiceException ex) {
            // A ServiceException, including one from rethrowRemoteException, passes through
            // unlogged and unwrapped.
            this.error = ex;
        } finally {
            // Runs whether the request succeeded or failed.
            if (this.progressMonitor != null) {
                this.progressMonitor.finish();
            }
        }
    }
}
