package unnamed;

/**
 * Kolory elementów kafelka (tło, ramki, narożniki)
 */
enum FrameColorKey {
    Background,
    BackgroundBorder,
    Frame1,
    Frame1Border,
    Frame2,
    Frame2Border,
    FrameTopLeft,
    FrameTopRight
}
