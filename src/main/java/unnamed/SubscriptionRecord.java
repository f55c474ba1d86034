package unnamed;

/**
 * Subskrypcja konta CMarket: stan (1 - aktywna, 2 - testowa), konto i warunki (limit kas, stan usługi).
 */
public class SubscriptionRecord {

    public final int state;
    public final DatabaseConfig account;
    public final CashDeskLimit spec;
    public final CashDeskLimit terms;

    public SubscriptionRecord(int state, DatabaseConfig account, CashDeskLimit limit) {
        this.state = state;
        this.account = account;
        this.spec = limit;
        this.terms = limit;
    }

    /** Usługa włączona albo postojowa. */
    public boolean isServiceEnabled() {
        int s = terms.getServiceState().intValue();
        return s == 1 || s == 2;
    }

    /** Subskrypcja aktywna albo testowa, z usługą włączoną albo postojową. */
    public boolean isActive() { return (state == 1 || state == 2) && isServiceEnabled(); }

    /** Subskrypcja postojowa nie pozwala na wymianę danych. */
    public boolean isExchangeAllowed() {
        return terms.getServiceState().intValue() == 1;
    }
}
