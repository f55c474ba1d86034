/*
 * Three constants with no fields or methods, declared in this order.
 */
package unnamed;

public enum YesNo {
    Nie,
    Towar,
    SklepFlagi
}
