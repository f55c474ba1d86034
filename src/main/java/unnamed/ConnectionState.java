package unnamed;

/**
 * Stan komunikacji kasy: połączona, rozłączona, błędy zgłoszone przez serwer, błędy przesłane przez kasę
 */
enum ConnectionState {
    /**
     * Constant names are used as written; renaming one changes name() and valueOf results.
     */
    Connected,
    DisConnected,
    ErrorOnServer,
    ErrorOnServerArchiver
}
