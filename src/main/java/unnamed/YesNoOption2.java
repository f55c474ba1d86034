package unnamed;

// Opcja tak/nie.
public enum YesNoOption2 {
    Nie, Tak
}
