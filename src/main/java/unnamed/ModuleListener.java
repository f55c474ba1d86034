package unnamed;

/**
 * Odbiorca zdarzeń modułów (AppIdentityFactory.moduleListener)
 */
public interface ModuleListener {
}
