package pl.com.galnolix.cashierevents;

/**
 * Odbiorca komunikatów pokazywanych użytkownikowi (błędy, ostrzeżenia, informacje)
 */
public interface CashierEventListener {

    void onEvent(String message);
}
