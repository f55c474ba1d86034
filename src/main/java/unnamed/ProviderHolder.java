/*
 * Keeps one DictionaryLookup and one AppLogger in static fields shared process-wide; getProvider
 * returns null until setProvider runs.
 */
package unnamed;

//Klasa przechowujaca lzniki do dictionary providers
public class ProviderHolder {
	private static DictionaryLookup provider=null;
	private static AppLogger helper=null;
	
	public static void setHelper(AppLogger hlpr) {
		helper=hlpr;
	}
	public static void setProvider(DictionaryLookup src) {
		provider=src;
	}
	public static DictionaryLookup getProvider() {
		return provider;
	}
}
