package unnamed;

import java.util.Set;

/**
 * Warunek filtra: stany komunikacji kasy (ConnectionState)
 */
class ConnectionFilter extends NameFilter {

    ConnectionFilter(Set states) {
        super(FilterSettings.CONNECTIONS, states);
    }
}
