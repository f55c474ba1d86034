package unnamed;

/**
 * Rodzaj dokumentu z kodu przesłanego przez kasę.
 */
class DocumentTypeFactory {

    static DocumentType fromCode(int code) {
        for (DocumentType type : DocumentType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new DbException("Nieobsługiwany rodzaj dokumentu: " + code);
    }
}
