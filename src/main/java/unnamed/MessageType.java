/*
 * Lists the kinds of records in a shop data file, which cover exchange parameters and documents
 * sent from the shop. Most constants begin with Send, and the rest are the two parameter kinds,
 * MmBlockDocumentToEdit and IsInventoryLotCleared.
 */
package unnamed;

/**
 * Rodzaj rekordu pliku danych sklepu (pole Description): parametry wymiany i dokumenty wysłane ze sklepu.
 */
public enum MessageType {
    /**
     * values() and ordinal() follow the order written here, so inserting a constant shifts the
     * ordinal of every constant after it.
     */
    Shop2CentralDataParams,
    DataExchangeParams,
    MmBlockDocumentToEdit,
    SendFiscalReportDaily,
    SendShiftClearingDoc,
    SendReceipt,
    SendFormula,
    SendFormulaCorrection,
    SendOpenShift,
    SendCloseShift,
    SendReceiptBill,
    SendReceiptRefund,
    SendReceiptRefundInvoice,
    SendInvoice,
    SendDomesticRelease,
    SendExternalRelease,
    SendStanStacji,
    SendVignetteDocument,
    SendZamowienieZewnetrzne,
    SendZwrotDoDostawcy,
    SendInternalDelivery,
    SendExternalDelivery,
    SendInternalDeliveryCorrection,
    SendInventory,
    SendWaste,
    SendZamowienieWewnetrzne,
    SendMW,
    SendExternalDeliveryCorrection,
    SendObrotOpakowaniami,
    SendInternalIssue,
    SendExternalIssue,
    SendReclamation,
    SendLotStore,
    SendLotClear,
    SendPrzesuniecieTowarowPrzecenionych,
    IsInventoryLotCleared
}
