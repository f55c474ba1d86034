/*
 * Pairs a sale line with the document item it was sourced from.
 */
package unnamed;

public class ItemPair {
	SaleLine item;
	DocumentItem detail;
}
