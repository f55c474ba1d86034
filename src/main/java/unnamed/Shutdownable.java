package unnamed;

/**
 * Moduł zamykany razem z programem
 */
interface Shutdownable {

    /**
     * There is no throws clause, so only unchecked exceptions can leave shutdown.
     */
    void shutdown();
}
