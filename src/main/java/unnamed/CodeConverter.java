/*
 * Declares a single mapping from one int code to another.
 */
package unnamed;

public interface CodeConverter {

    int convert(int i);
}
