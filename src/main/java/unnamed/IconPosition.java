package unnamed;

/**
 * Położenie ikony względem tekstu przycisku
 */
public enum IconPosition {
    ICON_ON_LEFT,
    ICON_ON_TOP
}
