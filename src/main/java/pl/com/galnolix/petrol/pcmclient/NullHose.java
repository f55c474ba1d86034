/*
 * Stands in for a hose status when findHose finds no matching entry, so formatHose can still print
 * a HOSE row. The hose code given to the constructor is kept. Both quantities read zero and both
 * has-flags are false. Clear-sale is never reported as failed, so the row's last field stays 'T'.
 */
package pl.com.galnolix.petrol.pcmclient;

import unnamed.HoseStatus;
import unnamed.Money;
import unnamed.MoneyUtils;

/**
 * Atrapa stanu pistoletu, zwracana gdy na liście nie ma szukanego pistoletu.
 */
class NullHose implements HoseStatus {

    /**
     * Kod pistoletu
     */
    private final String code;
    final TPcmPetrolClient owner;

    NullHose(TPcmPetrolClient owner1, String hoseCode) {
        owner = owner1;
        code = hoseCode;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public Money getTotalQuantity() {
        return MoneyUtils.ZERO;
    }

    @Override
    public Money getSaleQuantity() {
        return MoneyUtils.ZERO;
    }

    @Override
    public boolean isClearSaleFailed() {
        return false;
    }

    @Override
    public boolean hasTotalQuantity() {
        return false;
    }

    @Override
    public boolean hasSaleQuantity() {
        return false;
    }
}
