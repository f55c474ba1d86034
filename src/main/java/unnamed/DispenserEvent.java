package unnamed;

/**
 * Zdarzenie dystrybutora (np. zmiana stanu pistoletu).
 */
public class DispenserEvent {
}
