/*
 * Writes shop data records into one timestamped XML file in the directory given at construction,
 * with one export method per document type. A caller constructs it with the directory and shop id,
 * calls openShopFile, makes any number of export calls that append to the same open stream, and
 * ends with closeShopFile. Every export delegates to the inherited writeRecord, which puts a local
 * record under LocalData and a transmitted record under TransmittedData, then serializes both with
 * the parameter XML that ParamsBuilder builds for the chosen DocType. One-record exports pass an
 * empty ResultMap as the local part, while two-record exports put paramData there and shiftData in
 * the transmitted part.
 */
package unnamed;

import java.io.IOException;

/**
 * Holds no stream state of its own: the open file, the stream and the XML context live in
 * XmlFileWriter, so exports work only between openShopFile and closeShopFile.
 */
public class Central2ShopExporter extends XmlFileWriter
{
  /**
   * Starts at -1, but the constructor always replaces it with its argument, and it is read only
   * when the file name is built.
   */
  private int shopId = -1;

  /**
   * shopAddress is handed to XmlFileWriter as the output directory, and a missing trailing
   * separator is added when the file is opened.
   */
  public Central2ShopExporter(String shopAddress, int shopId)
  {
    super(shopAddress);
    this.shopId = shopId;
  }

  public void openShopFile() throws IOException {
    // The base class appends an underscore, a yyyyMMddHHmmss timestamp and .xml, so shop id 7
    // gives a name such as central2shop_7_<timestamp>.xml inside the directory.
    super.openFile("central2shop_" + Integer.toString(this.shopId));
  }

  public void closeShopFile()
    throws IOException
  {
    // Must follow openShopFile, because the stream it closes is created there; the file itself
    // stays on disk.
    super.close();
  }

  /**
   * Parameter exports carry a single record, so the LocalData part is an empty ResultMap and the
   * whole record goes under TransmittedData.
   */
  public void exportShop2CentralDataParams(DataRecord data) throws Exception {
    super.writeRecord(new ResultMap(), data, ParamsBuilder.build(DocType.RetShop2CentralDataParams));
  }

  /**
   * Uses the same shape as exportShop2CentralDataParams; only the DocType differs, and with it the
   * parameter XML from ParamsBuilder.
   */
  public void exportDataExchangeParams(DataRecord data)
    throws Exception
  {
    super.writeRecord(new ResultMap(), data, ParamsBuilder.build(DocType.RetDataExchangeParams));
  }

  /**
   * Shift-bound documents take two records: paramData becomes LocalData and shiftData becomes
   * TransmittedData in the root map passed to the XML writer.
   */
  public void exportReceipt(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendReceipt));
  }

  /**
   * Opening and closing a shift use the same two-record layout as receipts, and only the DocType
   * selects different parameter XML.
   */
  public void exportOpenShift(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendOpenShift));
  }

  public void exportCloseShift(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendCloseShift));
  }

  /**
   * Refunds follow the receipt layout with their own RetSend DocType, so the caller supplies both
   * records just as for a sale.
   */
  public void exportReceiptRefund(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendReceiptRefund));
  }

  /**
   * Formula documents and their corrections below are two separate DocTypes, but both follow the
   * two-record paramData/shiftData layout.
   */
  public void exportFormula(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendFormula));
  }

  public void exportFormulaCorrection(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendFormulaCorrection));
  }

  /**
   * External and domestic releases and the shift clearing document below are also two-record
   * exports that differ only by DocType.
   */
  public void exportExternalRelease(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendExternalRelease));
  }

  public void exportDomesticRelease(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendDomesticRelease));
  }

  public void exportShiftClearingDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendShiftClearingDoc));
  }

  public void exportBarcodeFormat(DataRecord paramData) throws Exception {
    // The Send* exports from here through exportProductGroup take a single record, so the root map
    // still gets a LocalData entry, but it is empty.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendBarcodeFormat));
  }

  public void exportAirport(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendAirport));
  }

  public void exportAirline(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendAirline));
  }

  public void exportCategory(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendCategory));
  }

  public void exportComments(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendComments));
  }

  public void exportCurrency(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendCurrency));
  }

  public void exportCurrencyRates(DataRecord paramData) throws Exception {
    // Currency rates are a separate DocType from currency, so each needs its own call and each
    // writes its own record into the same file.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendCurrencyRates));
  }

  public void exportCustomer(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendCustomer));
  }

  public void exportCustomerCardFormat(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendCustomerCardFormat));
  }

  public void exportDiscountLevels(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendDiscountLevels));
  }

  public void exportDocNumberFormat(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendDocNumberFormat));
  }

  public void exportFormulaPattern(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendFormulaPattern));
  }

  public void exportKasjerzy(DataRecord paramData) throws Exception {
    // Follows the single-record Send* pattern, using the DocType constant exactly as it is named.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendKasjerzy));
  }

  public void exportOperatorProfiles(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendOperatorProfiles));
  }

  public void exportPaymentForm(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendPaymentForm));
  }

  public void exportPointsRuleLoyaltySystem(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendPointsRuleLoyaltySystem));
  }

  public void exportPos(DataRecord paramData) throws Exception
  {
    // Takes one record like the other Send* exports; the extra brace layout here changes nothing
    // in behaviour.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendPos));
  }

  public void exportRulesDiscountLoyaltySystem(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendRulesDiscountLoyaltySystem));
  }

  public void exportShopInfo(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendShopInfo));
  }

  public void exportUnitName(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendUnitName));
  }

  public void exportVatRate(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendVatRate));
  }

  public void exportProduct(DataRecord paramData) throws Exception {
    // Products and product groups are written as separate records, and the order of calls decides
    // their order in the file.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendProduct));
  }

  public void exportProductGroup(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendProductGroup));
  }

  public void exportInternalDelivery(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Delivery, inventory, waste and the other RetSend* document exports down to
    // exportPrzesuniecieTowarowPrzecenionych all use the two-record paramData/shiftData layout.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendInternalDelivery));
  }

  public void exportExternalDelivery(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendExternalDelivery));
  }

  public void exportInternalDeliveryCorrection(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendInternalDeliveryCorrection));
  }

  public void exportInventoryDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    // This two-record export with RetSendInventory is distinct from exportInventory further down,
    // which takes one record with SendInventory, so choose by DocType and not by name.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendInventory));
  }

  public void exportWasteDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Pairs with the single-record exportWaste below, which uses SendWaste instead of
    // RetSendWaste.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendWaste));
  }

  public void exportZamowienieWewnetrzneDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Pairs with the single-record exportZamowienieWewnetrzne below, which uses
    // SendZamowienieWewnetrzne.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendZamowienieWewnetrzne));
  }

  public void exportMWDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Pairs with the single-record exportMW below, which uses SendMW instead of RetSendMW.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendMW));
  }

  public void exportInternalIssue(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendInternalIssue));
  }

  public void exportExternalIssue(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendExternalIssue));
  }

  public void exportObrotOpakowaniamiDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Pairs with the single-record exportObrotOpakowaniami below, which uses
    // SendObrotOpakowaniami.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendObrotOpakowaniami));
  }

  public void exportReclamationDoc(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Uses RetSendReclamation, while exportReklamacja below takes one record with SendReklamacja.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendReclamation));
  }

  public void exportExternalDeliveryCorrection(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendExternalDeliveryCorrection));
  }

  public void exportZwrotDoDostawcy(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendZwrotDoDostawcy));
  }

  public void exportZamowienieZewnetrzne(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendZamowienieZewnetrzne));
  }

  public void exportPrzesuniecieTowarowPrzecenionych(DataRecord paramData, DataRecord shiftData) throws Exception {
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendPrzesuniecieTowarowPrzecenionych));
  }

  public void exportContract(DataRecord paramData) throws Exception {
    // Contracts and the exports that follow return to the single-record layout with an empty
    // LocalData part.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendContract));
  }

  public void exportDokumentZmianyVat(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendDokumentZmianyVat));
  }

  public void exportInventory(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendInventory));
  }

  public void exportObrotOpakowaniami(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendObrotOpakowaniami));
  }

  public void exportPz(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendPz));
  }

  public void exportPw(DataRecord paramData) throws Exception {
    // Its DocType is RetSendPw, yet this export takes one record and writes an empty LocalData,
    // unlike the two-record RetSend* exports above.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.RetSendPw));
  }

  public void exportRw(DataRecord paramData) throws Exception {
    // Like exportPw, this uses a RetSend DocType while passing only one record.
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.RetSendRw));
  }

  public void exportCorrections(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendCorrections));
  }

  public void exportPartieTowaru(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendPartieTowaru));
  }

  public void exportReklamacja(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendReklamacja));
  }

  public void exportWaste(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendWaste));
  }

  public void exportZamowienieWewnetrzne(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendZamowienieWewnetrzne));
  }

  public void exportMW(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendMW));
  }

  public void exportMmComments(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendMmComments));
  }

  public void exportEdiDoc(DataRecord paramData) throws Exception {
    super.writeRecord(new ResultMap(), paramData, ParamsBuilder.build(DocType.SendEdiDoc));
  }

  public void exportLotStore(DataRecord paramData, DataRecord shiftData) throws Exception {
    // Lot exports return to the two-record layout, with paramData as LocalData and shiftData as
    // TransmittedData.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetSendLotStore));
  }

  public void exportInventoryLotCleared(DataRecord paramData, DataRecord shiftData) throws Exception {
    // The DocType here is RetIsInventoryLotCleared rather than a Send or RetSend one, but it
    // writes the two records in the same way.
    super.writeRecord(paramData, shiftData, ParamsBuilder.build(DocType.RetIsInventoryLotCleared));
  }
}
