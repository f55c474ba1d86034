/*
 * Declares three constants, NO, YES and OPTION1, with ordinals 0, 1 and 2.
 */
package unnamed;

public enum YesNoOption {
    NO,
    YES,
    OPTION1;
}
