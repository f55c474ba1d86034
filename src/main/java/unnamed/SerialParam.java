package unnamed;

//--- parametr serializacji (nazwa i wartosc)
public interface SerialParam {

    String getName();

    String getValue();

    String getGroup();

    /** Parametr chroniony (CzyChroniony). */
    boolean isProtected();
}
