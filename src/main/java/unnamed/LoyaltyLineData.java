package unnamed;

import java.util.ArrayList;

/**
 * Dane lojalnościowe paragonu: reguły (rulesMode) z kontem i punktami do dopisania na konto albo linie punktów.
 */
class LoyaltyLineData {

    boolean rulesMode = false;
    ArrayList ruleRecords = new ArrayList();
    ArrayList pointsLines = new ArrayList();
    Integer accountId = null;
    boolean addAccountPoints = false;
    Money accountPoints = Money.ZERO;
}
