/*
 * Lists three price kinds as plain enum constants with no behaviour.
 */
package pl.com.galnolix.pos72db;

public enum PriceType {
	PurchaseStandardPrice, PurchaseWarehousePrice, RetailPrice
}
