package unnamed;

/**
 * Zasoby wspólne programu, zwalniane przy końcu pracy
 */
public class GlobalResources {

    private GlobalResources() {
    }

    public static void shutdown() {
        ResourceLoader.release();
    }
}
