package unnamed;

/**
 * Domyślny odbiorca zdarzeń modułów
 */
class DefaultModuleListener implements ModuleListener {
}
