package unnamed;

/**
 * Uprawnienia użytkownika panelu: poziom 0 - tylko podgląd i wygląd kafelków, powyżej 0 - także ustawienia serwerów
 * ([ScsStatusPanel] PermissionLevel)
 */
class Permissions {

    private final int level;

    Permissions(int level) {
        this.level = level;
    }

    int getLevel() {
        return level;
    }
}
