package unnamed;

import java.util.Set;

/**
 * Warunek filtra: typy aplikacji kasowej (PosType)
 */
class PosTypeFilter extends NameFilter {

    PosTypeFilter(Set types) {
        super(FilterSettings.POS_TYPES, types);
    }
}
