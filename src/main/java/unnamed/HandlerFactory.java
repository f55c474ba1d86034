/*
 * Builds the RPC resources the server registers. Two command resources wrap cash-register services
 * with full database access, one command resource serves loyalty functions, two replication
 * resources use different sources, and one resource serves status. Each call creates its own
 * service instance.
 */
package unnamed;

import pl.com.galnolix.pcm72.pcmrepl.ReplicationService;

/**
 * Zasoby serwera sieci sklepów (ServerApp).
 */
public class HandlerFactory {

    /** Nazwa usługi statusu sieci sklepów. */
    static final String STATUS_NAME = "StoreChainStatus";
    /** Nazwa usługi systemu lojalnościowego. */
    static final String LOYALTY_NAME = "LoyaltySystem";

    private HandlerFactory() {
    }

    /** Dane dla kas: "StoreChainServer". */
    public static RpcResource createDbHandler(DbController dbController, DocumentService pcmDb, DatabaseAccessor cloudDb,
            AppLogger logger, ErrorReporter reporter, boolean useUrl2) {
        return new CommandResource(CommandNames.getStoreChainServerName(),
                new CashRegisterService(dbController, pcmDb, cloudDb, logger, reporter, useUrl2));
    }

    /** Te same dane pod drugą nazwą: "NovitusScServer". */
    public static RpcResource createExtendedDbHandler(DbController dbController, DocumentService pcmDb, DatabaseAccessor cloudDb,
            AppLogger logger, ErrorReporter reporter, boolean useUrl2) {
        // Built with exactly the same arguments as createDbHandler; only the name taken from
        // CommandNames differs. A change to the service arguments must go into both methods to
        // keep them equal.
        return new CommandResource(CommandNames.getScServerName(),
                new CashRegisterService(dbController, pcmDb, cloudDb, logger, reporter, useUrl2));
    }

    /** Funkcje systemu lojalnościowego na bazie PC-Market (bez bazy centrali). */
    public static RpcResource createLoyaltyHandler(DocumentService pcmDb, AppLogger logger) {
        // The central controller, cloud accessor and error reporter are passed as null and the URL
        // flag as false. The service therefore has only the document service and the logger to
        // work with.
        return new CommandResource(LOYALTY_NAME, new CashRegisterService(null, pcmDb, null, logger, null, false));
    }

    /** Replikacja sklep-centrala: "RemoteDataSource". */
    public static RpcResource createReplicationHandler(AppLogger logger, ReplicationService replicator,
            ErrorReporter reporter, String upgradeDir) {
        // The first argument is an empty string. This resource takes its data from a
        // ReplicationService.
        return new ReplResource("", replicator, logger, reporter, upgradeDir);
    }

    /** Replikacja z bazy chmurowej: "RemoteDataSource". */
    public static RpcResource createCloudHandler(AppLogger logger, DatabaseAccessor cloudDb,
            ErrorReporter reporter, String upgradeDir) {
        // Same constructor shape as createReplicationHandler, but the source is the cloud database
        // accessor.
        return new ReplResource("", cloudDb, logger, reporter, upgradeDir);
    }

    public static RpcResource createStatusHandler(AppLogger logger, ErrorReporter reporter, DataProvider provider) {
        // Registered under STATUS_NAME. The handler reads its data through the given provider.
        return new CommandResource(STATUS_NAME, new StatusHandler(provider, reporter, logger));
    }
}
