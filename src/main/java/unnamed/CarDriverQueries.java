package unnamed;

/**
 * Kierowcy pojazdów kontrahenta (eksport kontrahentów do kas).
 */
class CarDriverQueries {

    static String findNames(int contractorId, DbConnection conn, boolean close) {
        throw new ServiceException("Nieobsługiwana funkcja: CarDriverQueries.findNames");
    }
}
