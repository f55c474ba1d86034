package unnamed;

// Blokada marży na sklepie.
public enum MarginBlockMode {
    TylkoBlokujeMarze, BlokujeMarzeNarzucaCenySp
}
