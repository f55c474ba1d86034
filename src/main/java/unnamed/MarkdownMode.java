package unnamed;

// Sposób przeceny na sklepie.
public enum MarkdownMode {
    Brak, Zamrozenia, Dokumenty
}
