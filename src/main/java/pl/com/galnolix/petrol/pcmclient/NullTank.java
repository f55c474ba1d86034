/*
 * Stands in for a tank status when findTankStatus finds no status whose tank code matches, so
 * formatTank can still write a TANK row. Every reading is zero and every has-flag is false. Only
 * the tank code is real, and it comes from the wrapped Tank.
 */
package pl.com.galnolix.petrol.pcmclient;

import unnamed.Tank;
import unnamed.TankStatus;
import unnamed.Money;
import unnamed.MoneyUtils;

/**
 * Atrapa stanu zbiornika. Gdy stan zbiornika nie zostanie znaleziony,
 * zamiast nulla zwracana jest ta atrapa.
 */
class NullTank implements TankStatus {
    /**
     * Supplies the code that getTankCode returns. It must not be null, because getTankCode
     * dereferences it on each call.
     */
    private final Tank tank;
    final TPcmPetrolClient owner;
    
    NullTank(TPcmPetrolClient owner1, Tank tank1) {
        owner = owner1;
        tank = tank1; 
    }
    
    
    @Override
    public int getFuelLevelMm() {
        return 0;
    }

    @Override
    public Money getFuelQuantity() {
        return MoneyUtils.ZERO;
    }

    @Override
    public Money getFuelQuantity15() {
        return MoneyUtils.ZERO;
    }

    @Override
    public String getTankCode() {
        return tank.getCode();
    }

    @Override
    public Money getTemperature() {
        return MoneyUtils.ZERO;
    }

    @Override
    public int getWaterLevelMm() {
        return 0;
    }

    @Override
    public Money getWaterQuantity() {
        return MoneyUtils.ZERO;
    }

    @Override
    public Money getProductFreeVolume() {
        return MoneyUtils.ZERO;
    }

    @Override
    public boolean hasFuelLevelMm() {
        return false;
    }

    @Override
    public boolean hasFuelQuantity() {
        return false;
    }

    @Override
    public boolean hasFuelQuantity15() {
        return false;
    }

    @Override
    public boolean hasTemperature() {
        return false;
    }

    @Override
    public boolean hasWaterLevelMm() {
        return false;
    }

    @Override
    public boolean hasWaterQuantity() {
        return false;
    }

    @Override
    public boolean hasProductFreeVolume() {
        return false;
    }

    /**
     * This value has no has-flag. formatTank always marks the alarm level with 'T', so a tank
     * without a status prints alarm level 0 as present. getLitterTable is then asked for the
     * volume at level 0.
     */
    @Override
    public int getAlarmLevelMm() {
        return 0;
    }
}
