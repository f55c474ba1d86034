/*
 * Registered by TPcmPetrolClient.run right after the server connection starts. All three callbacks
 * are empty, so server, dispenser and tank events change nothing. The client reads data and
 * programs devices only through direct calls.
 */
package pl.com.galnolix.petrol.pcmclient;

import unnamed.PetrolListener;
import unnamed.ServerEvent;
import unnamed.TankEvent;
import unnamed.DispenserEvent;

/**
 * Słuchacz zdarzeń serwera; zdarzenia są ignorowane.
 */
class PcmEventListener implements PetrolListener {
    final TPcmPetrolClient owner;
    
    PcmEventListener(TPcmPetrolClient owner1) {
        owner = owner1;
    }
    
    @Override
    public void onServerEvent(ServerEvent serverEvent) {
    }

    @Override
    public void onDispenserEvents(DispenserEvent[] dispEvents) {
    }

    @Override
    public void onTankEvents(TankEvent[] tankEvents) {
    }
}
