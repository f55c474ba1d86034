package unnamed;

/**
 * Pair of two components
 *
 */
public interface DataPair
{
	/**
	 * Get first component of pair
	 *
	 * @return first component of pair
	 */
	public License getFirst();

	/**
	 * Get second component of pair
	 *
	 * @return second component of pair
	 */
	public License getSecond();
}
