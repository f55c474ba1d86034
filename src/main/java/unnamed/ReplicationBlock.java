package unnamed;

// Blokada replikacji kontrahentów ze sklepu.
public enum ReplicationBlock {
    BezBlokady, TylkoNarzucaniDostawcy, NarzucaniDostawcyIStaliKlienci, WszyscyDostawcy, WszyscyDostawcyIStaliKlienci
}
