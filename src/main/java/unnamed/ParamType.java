package unnamed;

/**
 * Typ wartości parametru - decyduje o edytorze w ParamsPanel
 */
public enum ParamType {

    vt_IndexedList,
    vt_StringList,
    vt_Integer,
    vt_String,
    vt_StringPassword,
    vt_StringValuesList,
    vt_StringPort
}
