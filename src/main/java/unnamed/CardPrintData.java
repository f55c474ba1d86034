/*
 * A mutable bag of strings for the text printed on a fleet card, with every field public and null
 * until assigned. It adds holderName and countryCode to the fields that CardDetails reads.
 */
package unnamed;

/**
 * Dane nadruku na karcie flotowej.
 */
public class CardPrintData {
	public String cardNumber;
	public String expiryDate;
	public String holderName;
	public String registrationNumber;
	public String driverName;
	public String clientName;
	public String clientShortName;
	public String taxNumber;
	public String statisticalNumber;
	public String clientCode;
	public String street;
	public String city;
	public String postalCode;
	public String countryCode;
	public String fleetName;
	public String cardType;
	public String limitAmount;
	public String limitPeriod;
	public String allowedProducts;
}
