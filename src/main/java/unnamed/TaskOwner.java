package unnamed;

/**
 * Właściciel zadania, dla którego {@link TextCallback} przechowuje tekst (źródła nie sięgają do jego członków).
 */
interface TaskOwner {
}
