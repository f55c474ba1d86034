package unnamed;

/**
 * Rodzaj dokumentu z kodu przesłanego przez kasę.
 */
class DocumentTypeFactory {

    static DocumentType fromCode(int code) {
        throw new ServiceException("Nieobsługiwana funkcja: DocumentTypeFactory.fromCode");
    }
}
