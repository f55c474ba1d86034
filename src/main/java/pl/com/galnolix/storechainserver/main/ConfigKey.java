/*
 * Lists the configuration parameter codes as bare constants with no fields or methods; each is
 * identified only by its name, and because ordinals follow declaration order, inserting or
 * reordering constants changes their ordinal() values.
 */
package pl.com.galnolix.storechainserver.main;

/**
 * Kod parametru konfiguracji
 */
enum ConfigKey {

    AskOnAppEnd,
    DbSet,
    Pcm72IndependentPricesForShops,
    Pcm72WriteCopyToParagon,
    Pcm72PrintStockQuantity,
    ServerPortNumber,
    UseTray,
    StoreChainStatusListenerOn,
    Pcm72ReadOperatorsForShop,
    TransmissionCompressed,
    ConnectionCountLimit,
    MergeStockData,
    ShowShopAbbrevName,
    Pcm72IndependentPricesForCountries,
    Pcm72AutomatyczneMpDoMw,
    LogFilesCount,
    LogFileSize,
    Pcm72ObslugaFlagiWZapisie,
    InternalReturnDocumentOnPurchasePrice,
    Pcm72TylkoStaliKlienciDlaFranszyzowych,
    UseJsonFormat,
    CCBezDanychCentralnych,
    CCOgraniczenieWiazaniaTowarowKontrahentow,
    EksportAsortymentowBazowych,
    KasowacNrRej

}
