/*
 * Holds the data for a product record. Every text field defaults to empty, money fields to
 * MoneyValues.DEFAULT, dates to DateUtils.newDate() and quantity to one. Values are set through
 * setters and then written by toJson into a caller-supplied JSONObject under Polish keys. Text
 * passes through TextEncoder.encode, money is rendered with two decimals and a comma separator,
 * dates as dd.MM.yyyy, and integers as strings. The barcode gains a one-letter prefix chosen by
 * its length. priceCustom and status have accessors but are not written by toJson.
 */
package unnamed;

import org.json.JSONObject;

public class ProductRecord {

  /**
   * The defaults leave every field non-null, so toJson can format a record nobody has filled in.
   * Quantity starts at 1, not 0.
   */
  public ProductRecord() {
    name = "";
    shortName = "";
    barcode = "";

    priceRetail = MoneyValues.DEFAULT;
    priceWholesale = MoneyValues.DEFAULT;
    priceNight = MoneyValues.DEFAULT;
    priceSurcharge = MoneyValues.DEFAULT;
    priceBuying = MoneyValues.DEFAULT;

    description1 = "";
    description2 = "";
    description3 = "";
    description4 = "";

    supplierName = "";
    supplierCode = "";

    // Each date gets its own DateUtils.newDate() call rather than sharing one object.
    dateCurrent = DateUtils.newDate();
    dateDocument = DateUtils.newDate();
    validityDays = 0;

    unit = "";

    pricePerUnit = MoneyValues.DEFAULT;
    pricePerUnitWholesale = MoneyValues.DEFAULT;
    pricePerUnitNight = MoneyValues.DEFAULT;

    producerName = "";
    producerCode = "";
    pkwiu = "";
    sww = "";
    notes = "";

    priceEuro = MoneyValues.DEFAULT;
    exchangeRate = MoneyValues.DEFAULT;

    lotDescription1 = "";
    lotDescription2 = "";
    lotDescription3 = "";

    documentNumber = "";
    invoiceNumber = "";
    quantity = 1;

    priceCustom = MoneyValues.DEFAULT;
    status = 0;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  /**
   * A null barcode is accepted here but makes toJson throw a NullPointerException at
   * barcode.length().
   */
  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  public void setPriceRetail(Money priceRetail) {
    this.priceRetail = priceRetail;
  }

  public Money getPriceRetail() {
    return priceRetail;
  }

  public void setPriceCustom(Money priceCustom) {
    this.priceCustom = priceCustom;
  }

  public Money getPriceCustom() {
    return priceCustom;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public void setPriceWholesale(Money priceWholesale) {
    this.priceWholesale = priceWholesale;
  }

  public void setPriceNight(Money priceNight) {
    this.priceNight = priceNight;
  }

  public void setPriceSurcharge(Money priceSurcharge) {
    this.priceSurcharge = priceSurcharge;
  }

  public void setPriceBuying(Money priceBuying) {
    this.priceBuying = priceBuying;
  }

  public void setDescription1(String description1) {
    this.description1 = description1;
  }

  public void setDescription2(String description2) {
    this.description2 = description2;
  }

  public void setDescription3(String description3) {
    this.description3 = description3;
  }

  public void setDescription4(String description4) {
    this.description4 = description4;
  }

  public void setSupplierName(String supplierName) {
    this.supplierName = supplierName;
  }

  public void setSupplierCode(String supplierCode) {
    this.supplierCode = supplierCode;
  }

  public void setDateCurrent(DateTimeValue dateCurrent) {
    this.dateCurrent = dateCurrent;
  }

  public void setDateDocument(DateTimeValue dateDocument) {
    this.dateDocument = dateDocument;
  }

  public void setValidityDays(int validityDays) {
    this.validityDays = validityDays;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public void setPricePerUnit(Money pricePerUnit) {
    this.pricePerUnit = pricePerUnit;
  }

  public void setProducerName(String producerName) {
    this.producerName = producerName;
  }

  public void setProducerCode(String producerCode) {
    this.producerCode = producerCode;
  }

  public void setPkwiu(String pkwiu) {
    this.pkwiu = pkwiu;
  }

  public void setSww(String sww) {
    this.sww = sww;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public String getBarcode() {
    return barcode;
  }

  /**
   * Fills and returns the same object that was passed in, overwriting any keys already present
   * through JSONObject.put. A null json throws at the first put.
   */
  public JSONObject toJson(JSONObject json) {
    json.put("nazwa", TextEncoder.encode(name));
    json.put("nazwa_skr", TextEncoder.encode(shortName));
    // prefiks kodu kreskowego zależny od jego długości
    String prefix = "E";
    // Length 13 gives prefix A, 8 gives B, 12 gives C, and any other length, empty included, keeps
    // E. For example, 5901234123457 becomes A5901234123457.
    if (barcode.length() == 13)
      prefix = "A";
    else if (barcode.length() == 8)
      prefix = "B";
    else if (barcode.length() == 12)
      prefix = "C";
    json.put("kod_kresk", prefix + barcode);
    // Each price is formatted with the 0.00 pattern and its dot is turned into a comma, so a price
    // formatted as 12.50 is sent as 12,50.
    json.put("cena_det", priceRetail.format("0.00").replace(".", ","));
    json.put("cena_hurt", priceWholesale.format("0.00").replace(".", ","));
    json.put("cena_noc", priceNight.format("0.00").replace(".", ","));
    json.put("cena_dod", priceSurcharge.format("0.00").replace(".", ","));
    json.put("cena_zak", priceBuying.format("0.00").replace(".", ","));
    json.put("opis_1", TextEncoder.encode(description1));
    json.put("opis_2", TextEncoder.encode(description2));
    json.put("dostawca_ns", TextEncoder.encode(supplierName));
    json.put("dostawca_kod", TextEncoder.encode(supplierCode));
    // Dates are written day first, with two-digit day and month and a four-digit year, separated
    // by dots.
    json.put("data_biez", dateCurrent.format("dd.MM.yyyy"));
    json.put("data_dok", dateDocument.format("dd.MM.yyyy"));
    // Integers are sent as decimal strings, e.g. 0 becomes "0".
    json.put("termin_wazn", Integer.toString(validityDays));
    json.put("jm", TextEncoder.encode(unit));
    json.put("cena_za_", this.pricePerUnit.format("0.00").replace(".", ","));
    json.put("cena_za_hurt", pricePerUnitWholesale.format("0.00").replace(".", ","));
    json.put("cena_za_noc", pricePerUnitNight.format("0.00").replace(".", ","));
    json.put("producent_ns", TextEncoder.encode(producerName));
    json.put("producent_kod", TextEncoder.encode(producerCode));
    json.put("pkwiu", TextEncoder.encode(pkwiu));
    json.put("sww", TextEncoder.encode(sww));
    json.put("opis_3", TextEncoder.encode(description3));
    json.put("opis_4", TextEncoder.encode(description4));
    json.put("notatki", TextEncoder.encode(notes));
    // The euro price and the exchange rate also get two decimals with a comma, so a rate with more
    // decimals is cut to two places in the output.
    json.put("cena_w_euro", priceEuro.format("0.00").replace(".", ","));
    json.put("kurs_euro", exchangeRate.format("0.00").replace(".", ","));
    json.put("opis_partii_1", TextEncoder.encode(lotDescription1));
    json.put("opis_partii_2", TextEncoder.encode(lotDescription2));
    json.put("opis_partii_3", TextEncoder.encode(lotDescription3));
    json.put("nr_doc", TextEncoder.encode(documentNumber));
    json.put("nr_faktury", TextEncoder.encode(invoiceNumber));
    // Quantity defaults to 1, so a record with no setQuantity call reports one item.
    json.put("ilosc_towaru", Integer.toString(quantity));
    return json;
  }

  private String name;

  private String shortName;

  private String barcode;

  private Money priceRetail;

  private Money priceWholesale;

  private Money priceNight;

  private Money priceSurcharge;

  private Money priceBuying;

  private String description1;

  private String description2;

  private String description3;

  private String description4;

  private String supplierName;

  private String supplierCode;

  private DateTimeValue dateCurrent;

  private DateTimeValue dateDocument;

  /**
   * Written as a decimal string under termin_wazn, and no range check is made.
   */
  private int validityDays;

  private String unit;

  private Money pricePerUnit;

  private Money pricePerUnitWholesale;

  private Money pricePerUnitNight;

  private String producerName;

  private String producerCode;

  private String pkwiu;

  private String sww;

  private String notes;

  private Money priceEuro;

  private Money exchangeRate;

  private String lotDescription1;

  private String lotDescription2;

  private String lotDescription3;

  private String documentNumber;

  private String invoiceNumber;

  private int quantity;

  /**
   * Readable through getPriceCustom but left out of the toJson output.
   */
  private Money priceCustom;

  /**
   * Defaults to 0, is exposed through getStatus, and is not serialized.
   */
  private int status;

}
