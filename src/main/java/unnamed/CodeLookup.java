/*
 * Declares two int lookups, one keyed by an int and one by a string.
 */
package unnamed;

public interface CodeLookup {

    int lookupCode(int i);

    int lookupIndex(String str);
}
