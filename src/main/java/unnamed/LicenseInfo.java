/*
 * Holds two license entries as a pair, with the REST API entry first and the price checker second.
 */
package unnamed;

class LicenseInfo implements DataPair {

	public LicenseEntry restApiLicense;
	public LicenseEntry priceCheckerLicense;
	
	@Override
	public License getFirst() {
		return this.restApiLicense;
	}
	
	@Override
	public License getSecond() {
		return this.priceCheckerLicense;
	}
}
