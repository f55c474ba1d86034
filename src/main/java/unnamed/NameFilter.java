package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Warunek filtra: zbiór dopuszczonych wartości (nazwy miast, grup, typów drukarek)
 */
class NameFilter {

    final String kind;
    final Set values;

    NameFilter(String kind, Set values) {
        this.kind = kind;
        this.values = new HashSet(values);
    }

    boolean contains(Object value) {
        return values.contains(value);
    }
}
