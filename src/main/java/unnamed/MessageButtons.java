package unnamed;

/**
 * Przyciski okna komunikatu
 */
enum MessageButtons {
    CANCEL,
    YESNO,
    DETAILS
}
