package unnamed;

// Uzupełnianie danych towaru w centrali przy powiązaniu ze sklepu.
public enum GoodsLinkCompletionMode {
    NieModyfikowacJuzIstniejacychTowarowWCentrali, TylkoPrzyTworzeniuNowegoPowiazania, PrzyKazdejAktualizacjiDanychTowaruZeSklepu
}
