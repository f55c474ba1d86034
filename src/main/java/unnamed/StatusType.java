package unnamed;

/**
 * Stan paska statusu okna
 */
enum StatusType {
    st_Error
}
