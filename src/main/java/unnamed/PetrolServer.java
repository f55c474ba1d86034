package unnamed;

/**
 * Petrol Server: sterownik stacji paliw (dystrybutory, sondy zbiorników).
 * Ilości w litrach, ceny w zł, temperatury w °C, gęstości w kg/m3.
 */
public interface PetrolServer {

    /** Łączy się ze sterownikiem; brak połączenia zgłaszają dopiero kolejne wywołania. */
    void start();

    void stop();

    void addListener(PetrolListener listener);

    /** Czy sterownik zebrał już dane z urządzeń. */
    boolean isDataReady() throws PetrolException;

    Fuel[] getFuels() throws PetrolException;

    Dispenser[] getDispensers() throws PetrolException;

    /**
     * @param clearSale czy po odczycie wyzerować sprzedaż pistoletów
     */
    DispenserStatus[] getDispenserStatuses(boolean clearSale) throws PetrolException;

    Tank[] getTanks() throws PetrolException;

    TankStatus[] getTankStatuses() throws PetrolException;

    TankVolumeTable[] getTankVolumeTables() throws PetrolException;

    Delivery[] getDeliveries() throws PetrolException;

    /**
     * @return dystrybutory, które odrzuciły nową cenę (pusta tablica, gdy wszystkie ją przyjęły)
     */
    ProgramResult[] programFuelPrice(String fuelBarcode, Money price) throws PetrolException;

    /** Programuje pylony cenowe bieżącymi cenami paliw. */
    void programPylons() throws PetrolException;

    void programTankDensity(String tankCode, Money density) throws PetrolException;
}
