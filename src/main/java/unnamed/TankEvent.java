package unnamed;

/**
 * Zdarzenie zbiornika (np. alarm poziomu).
 */
public class TankEvent {
}
