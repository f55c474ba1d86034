package unnamed;

/**
 * Stan obiektu monitorowania: poziom (StatusLevel) i komunikat.
 */
interface Status {

    StatusLevel getCode();

    String getMessage();
}
