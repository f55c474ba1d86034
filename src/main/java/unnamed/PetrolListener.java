/*
 * Server events arrive one at a time; dispenser and tank events arrive in arrays.
 */
package unnamed;

/**
 * Słuchacz zdarzeń Petrol Servera.
 */
public interface PetrolListener {

    void onServerEvent(ServerEvent serverEvent);

    void onDispenserEvents(DispenserEvent[] dispEvents);

    void onTankEvents(TankEvent[] tankEvents);
}
