package unnamed;

/**
 * Reasons a command can fail; each constant's comment names the operation that could not be done.
 */
public enum OperationFailure {

  // brak możliwości wykonania żądanej komendy
  UnsupportedOperation,

  // nie można zaktualizować informacji o bieżącej zmianie
  UpdateShiftOpen,

  // nie można zaraportować płatności przy otwarciu zmiany
  IncorrectPaymentOnShiftOpen,

  // nie można usunąć dokumentu
  DeleteDocument,

  // nie można pobrać informacji o zmianie
  ReadZmiana,

  // nie można zaktualizować raportu fiskalnego
  UpdateFiscalReport,

  // nie można usunąć dokumentu z błędem
  RemoveErrorDocument,

  // nie można usunąć dokumentów zbiorczych
  RemoveSummaryDocs;
}
