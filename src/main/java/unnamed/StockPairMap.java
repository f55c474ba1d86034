package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A set of int pairs. Each pair is stored under the key "first:second"; for example (12, 5) is
 * stored under "12:5". Putting the same pair again replaces it.
 */
public class StockPairMap {

	private HashMap entries = new HashMap();
	/**
	 * Get key for int pair
	 * 
	 * @param first    First value of pair
	 * @param second   Second value of pair
	 * 
	 * @return Map key
	 */
	private String makeKey(int first, int second) {
		// The separator keeps pairs apart: (1, 23) gives "1:23" while (12, 3) gives "12:3".
		return Integer.toString(first) + ":" + Integer.toString(second);
	}
	/**
	 * Remove pair identified by two keys
	 * 
	 * @param first   First value of key
	 * @param second  Second value of key
	 */
	public void removePair(int first, int second) {
		entries.remove(makeKey(first, second));
	}
	/**
	 * Put pair
	 * 
	 * @param first    First value of pair
	 * @param second   Second value of pair
	 */
	public void putPair(int first, int second) {
		int[] pair = new int[2];
		pair[0] = first;
		pair[1] = second;
		entries.put(makeKey(first, second), pair);
	}
	/**
	 * Get keys iterator
	 * 
	 * @return Keys iterator
	 */
	public Iterator keys() {
		// Iteration order is unspecified because entries is a HashMap. The returned keys are the
		// strings that getFirst and getSecond expect.
		return entries.keySet().iterator();
	}
	/**
	 * Get first value of pair
	 * 
	 * @param keySet   Map key
	 * 
	 * @return First value. Null if not set
	 */
	public Integer getFirst(String keySet) {
		// An unknown key returns null rather than throwing.
		if (entries.containsKey(keySet)) {
			int[] value = (int[]) entries.get(keySet);
			return value[0];
		}
		return null;		
	}
	/**
	 * Get second value of pair
	 * 
	 * @param keySet   Map key
	 * 
	 * @return Second value. Null if not set.
	 */
	public Integer getSecond(String keySet) {
		if (entries.containsKey(keySet)) {
			int[] value = (int[]) entries.get(keySet);
			return value[1];
		}
		return null;		
	}
}
