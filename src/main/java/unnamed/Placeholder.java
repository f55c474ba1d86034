/*
 * Declares an empty public class with no fields or methods.
 */
package unnamed;

@SuppressWarnings("nls")
public class Placeholder {
	
}
