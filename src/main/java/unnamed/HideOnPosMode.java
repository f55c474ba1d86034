package unnamed;

/**
 * Ukrywanie towaru na kasie (kolumna UkrycNaKasie tabeli Towar): 0 - nie, 1 - ukryć; unkUsunac - usunąć z kasy.
 */
enum HideOnPosMode {
    unkUsunac(2);

    private final int id;

    HideOnPosMode(int id) {
        this.id = id;
    }

    int getId() {
        return id;
    }
}
