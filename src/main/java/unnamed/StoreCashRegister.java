package unnamed;

import java.util.HashMap;

/**
 * Kasa w bazie PC-Market (tabela Kasa).
 */
public class StoreCashRegister extends BaseEntity {

    public StoreCashRegister(DataRecord dr) {
        values = new HashMap<>();
        readInt("KasaId", dr);
        readInt("Numer", dr);
        initOriginalValues();
    }

    public Integer getId() {
        return getInteger("KasaId");
    }
}
