package unnamed;

import java.math.BigDecimal;
import java.util.logging.Level;

/** Kwota z pola rekordu do zapisu w bazie: brak wartości - zero. */
class DecimalParser {

    /**
     * Null becomes BigDecimal.ZERO, logged at FINE only when a logger is given. A non-null value
     * is returned unchanged.
     */
    static BigDecimal valueOrZero(BigDecimal value, AppLogger logger) {
        if (value == null) {
            if (logger != null) {
                logger.log(Level.FINE, "Brak kwoty - przyjęto 0");
            }
            return BigDecimal.ZERO;
        }
        return value;
    }
}
