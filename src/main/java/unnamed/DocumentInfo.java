/*
 * Holds the header of one document as read from a DataRecord. ReceiptDocumentWriter reads it both
 * to search for an earlier copy of the document and to fill the new one.
 */
package unnamed;

public class DocumentInfo {
    private Integer registerNumber = null;
    private Integer systemNumber = null;
    private Integer documentType = null;
    private DateTimeValue documentTime = null;
    private Integer storeNumber = null;
    private Integer documentId = null;
    /**
     * The number and name start as empty strings, so a record without NazwaDokumentu still leaves
     * a name whose length can be checked.
     */
    private String documentNumber = "";
    private String documentName = "";

    public DocumentInfo() {
    }

    /**
     * NrKasy, NrSystemowy, TypDokumentu, CzasDokumentu and NrDok are read unconditionally.
     * NrSklepu, DokId and NazwaDokumentu are read only when present; otherwise the field keeps its
     * null or empty default. The time is converted through DateUtils.fromValue.
     */
    public DocumentInfo(DataRecord record) {
        registerNumber = record.getInteger("NrKasy");
        systemNumber = record.getInteger("NrSystemowy");
        documentType = record.getInteger("TypDokumentu");
        documentTime = DateUtils.fromValue(record.getDateTime("CzasDokumentu"));
        documentNumber = record.getString("NrDok");
        if (record.has("NrSklepu")) {
            storeNumber = record.getInteger("NrSklepu");
        }
        if (record.has("DokId")) {
            documentId = record.getInteger("DokId");
        }
        if (record.has("NazwaDokumentu")) {
            documentName = record.getString("NazwaDokumentu");
        }
    }

    public Integer getRegisterNumber() {
        return registerNumber;
    }

    public Integer getSystemNumber() {
        return systemNumber;
    }

    public Integer getDocumentType() {
        return documentType;
    }

    public DateTimeValue getDocumentTime() {
        return documentTime;
    }

    public Integer getStoreNumber() {
        return storeNumber;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDocumentName() {
        return documentName;
    }
}
