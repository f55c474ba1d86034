package unnamed;

/**
 * Odbiorca polecenia zatrzymania serwera, przyjętego przez kontroler.
 */
public interface StopListener {

    void onStop();
}
