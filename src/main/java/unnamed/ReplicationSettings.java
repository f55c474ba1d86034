/*
 * Holds replication configuration as one key-value record and turns its raw entries into booleans,
 * integers, strings, money values and mode enums. loadSettings builds a new ResultMap from
 * individual config values, licence flags and optional lists, then overlays rows from the
 * "Centrala" cursor through applyParameters, and only at the end swaps that map into the settings
 * field. Every getter reads the field on each call, so results change once loading finishes or a
 * record is passed to the constructor. The private readers fall back to defaults for absent keys,
 * and most enum getters map small integer codes to constants, with unknown codes falling back to a
 * default.
 */
package unnamed;

public class ReplicationSettings
{
	/**
	 * Starts as a new ResultMap, so until loadSettings or the one-argument constructor supplies a
	 * record the getters see the defaults of the private readers.
	 */
	private DataRecord settings = new ResultMap();

	/**
	 * The checks run in a fixed order and the first match decides. With central code marking 1 and
	 * wagi 1 the result is true before the code is looked at, even when it is blank. A blank code
	 * depends only on the weighted-codes flag. Codes of up to 7 characters after trimming pass
	 * whenever short-code replication is not Nie; the numeric range is checked separately by
	 * isShortCodeInRange. Longer codes that start with "20" pass only under the matching own-EAN
	 * flag, and all other codes pass.
	 */
	public boolean isCodeValidForReplication(String code, Integer wagi)
	{
		if (getCentralCodeMarking() == 1 && wagi != null && wagi == 1) return true;

		if (StringUtils.isBlank(code))
		{
			return replicatesWeightedCodes() ? true : false;
		}
		if (code.trim().length() <= 7)
		{
			return getShortCodeMode() != ShortCodeMode.Nie;
		}

		// The prefix and the 8-character test use the untrimmed code, while the 13-character test
		// trims it. With the EAN13 flag off, "2012345678901" returns false and "5901234123457"
		// returns true.
		if (code.startsWith("20"))
		{
			if (code.length() == 8 && replicatesOwnEan8Codes()) return true;
			if (code.trim().length() == 13 && replicatesOwnEan13Codes()) return true;
            return false;
		}

		return true;
	}

	/**
	 * Only short codes in the ZakresDlaWazonych mode can be in range, and both bounds are
	 * inclusive. Any other mode, including PelnyZakres, returns false.
	 */
	public boolean isShortCodeInRange(String code)
	{
		if (code.trim().length() <= 7)
		{
			if (getShortCodeMode() == ShortCodeMode.ZakresDlaWazonych)
			{
				// The code is parsed without trimming, so "  500" fails to parse and returns false
				// even though its trimmed length counted it as short. With min 1 and max 999,
				// "500" returns true and "1000" returns false.
				try { int intCode = Integer.parseInt(code);
					return !(intCode < getMinShortCodeForWeighted() || intCode > getMaxShortCodeForWeighted());
				} catch (Throwable ignored) { return false; }
			}

			return false;
		}

		return false;
	}

	public boolean isReplicationOff()
	{
		return false;
	}

	public boolean replicatesOwnEan13Codes()
	{
		return readBoolean("ReplikacjaKodowWlasnychEAN13");
	}

	public boolean replicatesOwnEan8Codes()
	{
		return readBoolean("ReplikacjaKodowWlasnychEAN8");
	}

	/**
	 * Code 1 means the full range and 2 means the weighted-code range. An absent key reads as 0,
	 * and 0 or any other code maps to Nie.
	 */
	public ShortCodeMode getShortCodeMode()
	{
		int shortCodeMode = readIntSetting("ReplikacjaKodowKrotkich");
		if (shortCodeMode == 1)
		{
			return ShortCodeMode.PelnyZakres;
		}
		else if (shortCodeMode == 2)
		{
			return ShortCodeMode.ZakresDlaWazonych;
		}
		else
		{
			return ShortCodeMode.Nie;
		}
	}

	public int getMinShortCodeForWeighted()
	{
		return readIntSetting("MinKodKrotkiDoWazonego");
	}

	public int getMaxShortCodeForWeighted()
	{
		return readIntSetting("MaxKodKrotkiDoWazonego");
	}

	public boolean replicatesWeightedCodes()
	{
		return readBoolean("ReplikacjaKodowWazonych");
	}

	public boolean enforcesPurchasePriceFromItemCard()
	{
		return readBoolean("NarzucacCeneZakZKartyTowaru");
	}

	public boolean enforcesWarehousePriceFromItemCard()
	{
		return readBoolean("NarzucacCeneMagZKartyTowaru");
	}

	public boolean enforcesSpecialPriceFromItemCard()
	{
		return readBoolean("NarzucacCenySpZKartyTowaru");
	}

	/**
	 * Codes 0 to 3 map to the four modes. An absent key (0) or any unknown code gives the same
	 * default as 0.
	 */
	public AssortmentReplication getCentralAssortmentReplication()
	{
		int repl = readIntSetting("ReplikacjaAsortymentowDoCentrali");
		if (repl == 0)
		{
			return AssortmentReplication.NoweTowaryZawszeDoDomyslnegoAsortymentu;
		}
		else if (repl == 1)
		{
			return AssortmentReplication.NoweTowaryZnajdzAsortymentLubWezDomyslny;
		}
		else if (repl == 2)
		{
			return AssortmentReplication.NoweTowaryZnajdzAsortymentLubDodajBrakujacy;
		}
		else if (repl == 3)
		{
			return AssortmentReplication.WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy;
		}
		else
		{
			return AssortmentReplication.NoweTowaryZawszeDoDomyslnegoAsortymentu;
		}
	}

	/**
	 * Uses the same mapping as the central variant, but reads the key for stores.
	 */
	public AssortmentReplication getStoreAssortmentReplication()
	{
		int repl = readIntSetting("ReplikacjaAsortymentowNaSklepy");
		if (repl == 0)
		{
			return AssortmentReplication.NoweTowaryZawszeDoDomyslnegoAsortymentu;
		}
		else if (repl == 1)
		{
			return AssortmentReplication.NoweTowaryZnajdzAsortymentLubWezDomyslny;
		}
		else if (repl == 2)
		{
			return AssortmentReplication.NoweTowaryZnajdzAsortymentLubDodajBrakujacy;
		}
		else if (repl == 3)
		{
			return AssortmentReplication.WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy;
		}
		else
		{
			return AssortmentReplication.NoweTowaryZawszeDoDomyslnegoAsortymentu;
		}
	}

	public boolean isPosPaymentFormReplicated()
	{
		// A missing key defaults to 1, so replication is on unless the value is explicitly 0. A
		// key that is present but holds no integer reads as 0 in readIntOrDefault and turns it
		// off.
		int repl = readIntOrDefault("ReplikacjaPosPaymentForm", 1);
		return repl != 0;
	}

	/**
	 * Code 1 maps to Zamrozenia, 2 to Dokumenty, and anything else, including a missing key, stays
	 * Brak.
	 */
	public MarkdownMode getStoreMarkdownMode()
	{
		MarkdownMode result = MarkdownMode.Brak;
		int mode = readIntSetting("PrzecenyNaSklepach");
		if (mode == 1)
		{
			result = MarkdownMode.Zamrozenia;
		}
		else if (mode == 2)
		{
			result = MarkdownMode.Dokumenty;
		}
		return result;
	}

	public boolean updatesWarehouseStockByStore()
	{
		return readBoolean("AktualizacjaStanowMagWgSklepow");
	}

	public LinkMode getCustomerLinkMode()
	{
		// Codes 0 to 2 map to the link modes, and unknown values fall back to NieTworzyc.
		int mode = readIntSetting("PowiazaniaKthWReplu");
		if (mode == 0)
		{
			return LinkMode.NieTworzyc;
		}
		else if (mode == 1)
		{
			return LinkMode.TylkoZIstniejacymi;
		}
		else if (mode == 2)
		{
			return LinkMode.ZIstniejacymiLubZakladacNowe;
		}
		else
		{
			return LinkMode.NieTworzyc;
		}
	}

	public boolean isCcAgreementByKth()
	{
		// An absent key reads as 0. Any value of 1 or more counts as enabled, and zero or negative
		// values do not.
		int mode = readIntOrDefault("CCJakUzgadniacKth", 0);
		return mode >= 1;
	}

	public boolean linksKthToOne()
	{
		return readBoolean("PowiazaniaKthZJednym");
	}

	public MarginBlockMode getFranchiseMarginBlockMode()
	{
		// Only code 1 adds the imposed special prices. Every other code only blocks the margin.
		int mode = readIntSetting("JakaBlokadaMarzyFranszyza");
		if (mode == 0)
		{
			return MarginBlockMode.TylkoBlokujeMarze;
		}
		else if (mode == 1)
		{
			return MarginBlockMode.BlokujeMarzeNarzucaCenySp;
		}
		else
		{
			return MarginBlockMode.TylkoBlokujeMarze;
		}
	}

	public MarginBlockMode getOwnMarginBlockMode()
	{
		// Uses the same mapping as the franchise variant, applied to the own-store key.
		int mode = readIntSetting("JakaBlokadaMarzyWlasne");
		if (mode == 0)
		{
			return MarginBlockMode.TylkoBlokujeMarze;
		}
		else if (mode == 1)
		{
			return MarginBlockMode.BlokujeMarzeNarzucaCenySp;
		}
		else
		{
			return MarginBlockMode.TylkoBlokujeMarze;
		}
	}

	public ReplicationBlock getKthReplicationBlock()
	{
		ReplicationBlock result;
		// Codes 0 to 4 select increasing block scopes, and unknown codes mean no block.
		int mode = readIntSetting("BlokadaReplikacjiKth");
		if (mode == 0)
		{
			result = ReplicationBlock.BezBlokady;
		}
		else if (mode == 1)
		{
			result = ReplicationBlock.TylkoNarzucaniDostawcy;
		}
		else if (mode == 2)
		{
			result = ReplicationBlock.NarzucaniDostawcyIStaliKlienci;
		}
		else if (mode == 3)
		{
			result = ReplicationBlock.WszyscyDostawcy;
		}
		else if (mode == 4)
		{
			result = ReplicationBlock.WszyscyDostawcyIStaliKlienci;
		}
		else
		{
			result = ReplicationBlock.BezBlokady;
		}
		return result;
	}

	/**
	 * An explicit KlienciBezDanychOs entry always wins, even when it is false. Only when that key
	 * is absent is the result derived from BlokadaReplikacjiKth, where code 3 (WszyscyDostawcy in
	 * getKthReplicationBlock) gives true. For example, with the key absent and the block at 3 the
	 * result is true, but with the key set to 0 and the block at 3 it is false. isAnonimizacja
	 * delegates here.
	 */
	public boolean hasCustomersWithoutPersonalData()
	{
		boolean result = false;

		String key = "KlienciBezDanychOs";
		if (this.settings.containsKey(key))
		{
			result = readBoolean(key);
		}
		else
		{
			int mode = readIntSetting("BlokadaReplikacjiKth");
			if (mode == 3)
			{
				result = true;
			}
		}

		return result;
	}

	public LinkMode getGoodsLinkMode()
	{
		// Same mapping as getCustomerLinkMode plus code 3, which limits creating new links to
		// allowed codes.
		int mode = readIntSetting("PowiazaniaTowWReplu");
		if (mode == 0)
		{
			return LinkMode.NieTworzyc;
		}
		else if (mode == 1)
		{
			return LinkMode.TylkoZIstniejacymi;
		}
		else if (mode == 2)
		{
			return LinkMode.ZIstniejacymiLubZakladacNowe;
		}
		else if (mode == 3)
		{
			return LinkMode.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych;
		}
		else
		{
			return LinkMode.NieTworzyc;
		}
	}

	public boolean linksGoodsToOne()
	{
		return readBoolean("PowiazaniaTowZJednym");
	}

	public boolean linksGoodsByIndex1()
	{
		return readBoolean("PowiazaniaTowPoIndeks1");
	}

	public boolean linksGoodsByName()
	{
		return readBoolean("PowiazaniaTowPoNazwie");
	}

	public boolean usesCentralLoyaltyDiscounts()
	{
		return readBoolean("RabatyLojalnoscioweWCentrali");
	}

	public boolean replicatesStoreMinMaxStock()
	{
		return readBoolean("ReplikacjaStanowMinMaxNaSklepy");
	}

	public PatternMode getPatternRecipeReplication()
	{
		PatternMode result = PatternMode.NieZdefiniowana;
		// The -1 default lets an absent key map to NieZdefiniowana, which is distinct from an
		// explicit 0 (Nie). A present key with no integer value reads as 0, giving Nie.
		int val = readIntOrDefault("ReplikacjaWzorcowReceptur", -1);
		if (val == 0)
		{
			result = PatternMode.Nie;
		}
		else if (val == 1)
		{
			result = PatternMode.Tak;
		}
		else if (val == 2)
		{
			result = PatternMode.TakBlokowacWzorceNaSklepie;
		}
		return result;
	}

	public boolean imposesGenericRecipePattern()
	{
		return readBoolean("NarzucacWzorceGrupowegoGenReceptur");
	}

	public boolean replicatesFixedDocumentTexts()
	{
		return readBoolean("ReplikacjaStalychTekstowDokumentow");
	}

	public int getExtraTextsCount()
	{
		return readIntSetting("TekstyDodatkowe");
	}

	public TransferPatternMode getTransferPatternReplication()
	{
		TransferPatternMode result = TransferPatternMode.NieZdefiniowana;
		// Like the recipe-pattern mode: an absent key gives NieZdefiniowana, and 0, 1 and 2 select
		// explicit modes.
		int value = readIntOrDefault("ReplikacjaWzorcowPrzesuniec", -1);
		if (value == 0)
		{
			result = TransferPatternMode.Nie;
		}
		else if (value == 1)
		{
			result = TransferPatternMode.Tak;
		}
		else if (value == 2)
		{
			result = TransferPatternMode.TakBlokowacWzorceNaSklepie;
		}

		return result;
	}

	public BulkPatternMode getBulkRecipePatternReplication()
	{
		BulkPatternMode result = BulkPatternMode.NieZdefiniowana;
		// Uses the same three-code mapping with the undefined fallback, read from the bulk-recipe
		// key.
		int value = readIntOrDefault("ReplikacjaWzorcowZbiorczychReceptur", -1);
		if (value == 0)
		{
			result = BulkPatternMode.Nie;
		}
		else if (value == 1)
		{
			result = BulkPatternMode.Tak;
		}
		else if (value == 2)
		{
			result = BulkPatternMode.TakBlokowacWzorceNaSklepie;
		}

		return result;
	}

	public VatChangeMode getVatChangeKeepStorePriceGross()
	{
		// An absent key or an unknown code keeps gross pricing, and only an explicit 0 switches to
		// net.
		VatChangeMode result = VatChangeMode.Brutto;
		int val = readIntOrDefault("ReplZmianaVatZachowajSpBrutto", -1);
		if (val == 0)
		{
			result = VatChangeMode.Netto;
		}
		else if (val == 1)
		{
			result = VatChangeMode.Brutto;
		}
		return result;
	}

	public VatChangeMode getVatChangeKeepCardPriceGross()
	{
		// The default is the opposite of the store-price variant: absent or unknown codes give
		// Netto, and only 1 gives Brutto.
		VatChangeMode result = VatChangeMode.Netto;
		int val = readIntOrDefault("ReplZmianaVatZachowajZakBrutto", -1);
		if (val == 0)
		{
			result = VatChangeMode.Netto;
		}
		else if (val == 1)
		{
			result = VatChangeMode.Brutto;
		}
		return result;
	}

	public boolean transferDocumentsFromPatternOnly()
	{
		return readBoolean("DokumentyPrzesuniecTylkoZWzorca");
	}

	public CurrencyRateMode getCurrencyRateReplication()
	{
		// Missing or unrecognised codes (for example 5) both leave Nie.
		// getCurrencyRateReplicationMode returns the raw code from the same key.
		CurrencyRateMode result = CurrencyRateMode.Nie;

		int val = readIntOrDefault("ReplikacjaKursowWalut", 0);
		if (val == 0)
		{
			result = CurrencyRateMode.Nie;
		}
		else if (val == 1)
		{
			result = CurrencyRateMode.TakBezNazwPlikowFlagKrajow;
		}
		else if (val == 2)
		{
			result = CurrencyRateMode.TakZNazwamiPlikowFlagKrajow;
		}

		return result;
	}

	public int getCurrencyRateReplicationMode()
	{
		int val = readIntOrDefault("ReplikacjaKursowWalut", 0);
		return val;
	}

	public int getRateHistoryReplication()
	{
		return readIntSetting("ReplikacjaHistoriiKursow");
	}

	public boolean usesFranchiseStorePrices()
	{
		return readBoolean("CenyZakDlaSklepowFranszyzowych");
	}

	public boolean replicatesOwnMenuTemplates()
	{
		return readBoolean("ReplikacjaSzabMenDoWlasnych");
	}

	public boolean replicatesFranchiseMenuTemplates()
	{
		return readBoolean("ReplikacjaSzabMenDoFranszyzowych");
	}

	public boolean replicatesRegularCustomerTransactions()
	{
		return readBoolean("ReplikacjaTransakcjiStalychKlientow");
	}

	public boolean replicatesPointRules()
	{
		return readBoolean("ReplikacjaRegulPunktowych");
	}

	public boolean sumsPointsInCentral()
	{
		return readBoolean("SumowaniePunktowWCentrali");
	}

	public boolean accruesLoyaltyPointsInCentral()
	{
		return readBoolean("NaliczaniePktLojWCentrali");
	}

	public boolean centralizedComplaintHandling()
	{
		return readBoolean("CentralnaObslugaReklamacji");
	}

	public boolean imposesLabelPrintBlock()
	{
		return readBoolean("NarzucacSklepomBlokadeWydrukuEtykiet");
	}

	public boolean imposesStoreGenOrderStock()
	{
		return readBoolean("NarzucacSklepomZapasGenZamAsort");
	}

	public Integer getStoreAssortmentStockUse()
	{
		// Widened from int, so the result is never null. A missing key gives 0.
		return readIntSetting("NarzucacSklepomUzycieZapasuZAsort");
	}

	public boolean hasDiscountRules()
	{
		return readBoolean("RegulyRabatowe");
	}

	public boolean hasLoyaltyPointsModule()
	{
		return readBoolean("ModulDodPunktyLojal");
	}

	public boolean assignsGoodsToStores()
	{
		return readBoolean("PrzydzialTowDoSkl") ? true : false;
	}

	public boolean hasPcPriceListModule()
	{
		// Requires both the licence flag and a non-empty URL. readString trims and returns "" for
		// an absent key, so the flag set without a URL gives false.
		boolean result = readBoolean("ModulDodPcCenniki");
		String url = readString("URLPCCennikow");
		return url.length() > 0 && result ? true : false;
	}

	public boolean hasCentralNetworkModule()
	{
		return readBoolean("ModulDodCentralaSieci");
	}

	public int getClientConnectionTimeout()
	{
		// A missing key gives 900. Values loaded through applyParameters are stored in seconds,
		// and a row with an empty value is never stored, so it also ends up at 900.
		return readIntOrDefault("JPcmReplKlientOdstepPolaczen", 900);
	}

	public boolean importsEdiFiles()
	{
		return readBoolean("JPcmReplPlikiEdiImport");
	}

	public boolean exportsEdiFiles()
	{
		return readBoolean("JPcmReplPlikiEdiEksport");
	}

	public Money getPurchasePriceMarginPercent()
	{
		// Read through readMargin, so a missing key gives Money.DEFAULT.
		return readMargin("MarginesProcBlokCenyZak");
	}

	public Money getPurchasePriceMarginPln()
	{
		return readMargin("MarginesPLNBlokCenyZak");
	}

	public FranchiseDataMode getFranchiseDataMode()
	{
		// Code 1 omits document amounts for goods and contractors, 2 omits them for goods only,
		// and anything else gives Nie.
		int mode = readIntSetting("FranszyzaMniejDanych");
		if (mode == 1)
		{
			return FranchiseDataMode.BezKwotDokTowarowKontrahentow;
		}
		else if (mode == 2)
		{
			return FranchiseDataMode.BezKwotDokTowarow;
		}
		else
		{
			return FranchiseDataMode.Nie;
		}
	}

	public boolean chooseReplicatedDocTypesInStores()
	{
		return readBoolean("WyborWSklepachReplikowanychTypowDok");
	}

	public boolean allowsAddingEanCodesInStores()
	{
		// These three permissions default to true when the key is absent. Only an explicit 0 or
		// false denies them.
		return readBooleanOrDefault("WSklepachWolnoDodawacKodyEAN", true);
	}

	public boolean allowsAddingWeightedCodesInStores()
	{
		return readBooleanOrDefault("WSklepachWolnoDodawacKodyWazone", true);
	}

	public boolean allowsAddingOtherCodesInStores()
	{
		return readBooleanOrDefault("WSklepachWolnoDodawacKodyInne", true);
	}

	public boolean replicatesCustomerValidNipOnly()
	{
		return readBoolean("ReplikacjaKontrTylkoPrawidlowyNIP");
	}

	public boolean promotionInStoresOverridesPriceBlock()
	{
		return readBoolean("HZCPromocjaWSklepachZnosiBlokadeCenSp");
	}

	public boolean imposesStoreLosses()
	{
		return readBoolean("NarzucacSklepomStraty");
	}

	public String getReplicationFromDate()
	{
		return readString("ReplikacjaOdDaty");
	}

	public ImposeMode getUserImposeMode()
	{
		// Codes 1, 2 and 3 select own stores, franchise stores or all stores. Anything else
		// imposes nothing. The toolbar, user-role and cashier-role getters below use the same
		// mapping.
		ImposeMode result = ImposeMode.Nie;
		int mode = readIntSetting("NarzucacUzytkownikowNaSklepy");
		if (mode == 1)
		{
			result = ImposeMode.Tak_TylkoNaSklepyWlasne;
		}
		else if (mode == 2)
		{
			result = ImposeMode.Tak_TylkoNaSklepyFranszyzowe;
		}
		else if (mode == 3)
		{
			result = ImposeMode.Tak_NaWszystkieSklepy;
		}

		return result;
	}

	public ImposeMode getToolbarImposeMode()
	{
		ImposeMode result = ImposeMode.Nie;
		int mode = readIntSetting("NarzucacPasekNarzedziowy");
		if (mode == 1)
		{
			result = ImposeMode.Tak_TylkoNaSklepyWlasne;
		}
		else if (mode == 2)
		{
			result = ImposeMode.Tak_TylkoNaSklepyFranszyzowe;
		}
		else if (mode == 3)
		{
			result = ImposeMode.Tak_NaWszystkieSklepy;
		}

		return result;
	}

	public boolean updatesCcGoods()
	{
		return readBoolean("CCAktualizacjaTowarow");
	}

	public boolean updatesCcCustomers()
	{
		return readBoolean("CCAktualizacjaKontrahentow");
	}

	public boolean updatesCcContracts()
	{
		return readBoolean("CCAktualizacjaKontraktow");
	}

	public boolean updatesCcHzc()
	{
		return readBoolean("CCAktualizacjaHzc");
	}

	public int getStableClientsReplicationMode()
	{
		return readIntSetting("ReplikacjaStalychKlientowPod");
	}

	public GoodsLinkCompletionMode getGoodsLinkCodeCompletion()
	{
		// An absent key or an unknown code behaves like code 0 and leaves existing central goods
		// unmodified.
		GoodsLinkCompletionMode result = GoodsLinkCompletionMode.NieModyfikowacJuzIstniejacychTowarowWCentrali;
		int mode = readIntOrDefault("PowiazaniaTowUzupelniacKodyDod", -1);
		if (mode == 0)
		{
			result = GoodsLinkCompletionMode.NieModyfikowacJuzIstniejacychTowarowWCentrali;
		}
		else if (mode == 1)
		{
			result = GoodsLinkCompletionMode.TylkoPrzyTworzeniuNowegoPowiazania;
		}
		else if (mode == 2)
		{
			result = GoodsLinkCompletionMode.PrzyKazdejAktualizacjiDanychTowaruZeSklepu;
		}
		return result;
	}

	public String getClosedPeriodEndInStores()
	{
		return readString("KoniecOkresuZamknietegoNaSklepach");
	}

	public String getVatRateChangeDate()
	{
		return readString("DataZmianyStawekVAT");
	}

	public boolean imposesDefaultMarginOnAssortment()
	{
		return readBoolean("NarzucacDomyslnaMarzeNaAsortyment");
	}

	public int getPasswordChangeImposeMode()
	{
		return readIntSetting("NarzucacWymuszanieZmianyHaslaUz");
	}

	public int getStoreOrderStatusControl()
	{
		return readIntSetting("NarzucacSklepomKontroleStatusuDoZam");
	}

	public int getReplicationAlarmTime()
	{
		return readIntSetting("NarzucacSklepomCzasAlarmuReplikacji");
	}

	public boolean imposesCorrectionReasons()
	{
		return readBoolean("NarzucacPowodyKorektyDok");
	}

	public int getReplicationAlarmUse()
	{
		return readIntSetting("NarzucacSklepomUzywanieAlarmuReplikacji");
	}

	public boolean imposesSalaryAdditions()
	{
		return readBoolean("NarzucacDodatkiDoWynagrodzen");
	}

	public ImposeMode getUserRoleImposeMode()
	{
		ImposeMode result = ImposeMode.Nie;
		int mode = readIntSetting("NarzucacRoleUzytkownikow");
		if (mode == 1)
		{
			result = ImposeMode.Tak_TylkoNaSklepyWlasne;
		}
		else if (mode == 2)
		{
			result = ImposeMode.Tak_TylkoNaSklepyFranszyzowe;
		}
		else if (mode == 3)
		{
			result = ImposeMode.Tak_NaWszystkieSklepy;
		}

		return result;
	}

	public ImposeMode getCashierRoleImposeMode()
	{
		ImposeMode result = ImposeMode.Nie;
		int mode = readIntSetting("NarzucacRoleKasjerow");
		if (mode == 1)
		{
			result = ImposeMode.Tak_TylkoNaSklepyWlasne;
		}
		else if (mode == 2)
		{
			result = ImposeMode.Tak_TylkoNaSklepyFranszyzowe;
		}
		else if (mode == 3)
		{
			result = ImposeMode.Tak_NaWszystkieSklepy;
		}

		return result;
	}

	public VatDateMode getVatDateOverwriteMode()
	{
		VatDateMode result = VatDateMode.Nigdy;
		// The checks are separate if statements, but a single mode value can match at most one of
		// them, so the result is the same as an else-if chain.
		int mode = readIntSetting("NadpisywanieDatyZmianyStawekVat");
		if (mode == 1)
		{
			result = VatDateMode.KiedyWSklepieNiewypelniony;
		}
		if (mode == 2)
		{
			result = VatDateMode.KiedyWCentraliUstawiony;
		}
		if (mode == 3)
		{
			result = VatDateMode.Zawsze;
		}
		return result;
	}

	public AutoVatMode getAutoVatChangeMode()
	{
		// Code 1 uses the configured date, 2 uses the current date, and anything else gives Nie.
		AutoVatMode result = AutoVatMode.Nie;
		int mode = readIntSetting("AutomatyczneDokZmianyStawekVat");
		if (mode == 1)
		{
			result = AutoVatMode.TakZDataKonfiguracji;
		}
		if (mode == 2)
		{
			result = AutoVatMode.TakZDataBiezaca;
		}
		return result;
	}

	public int getCentralCodeMarking()
	{
		return readIntSetting("OznaczanieKodowCentralnych");
	}

	public CodeConflictMode getStoreCodeConflictMode()
	{
		// Only code 1 swaps the resolution so that the old code is replaced. Every other value
		// keeps the old code and replaces the new one.
		CodeConflictMode result = CodeConflictMode.ZostawicStaryNowyZamienic;
		if (readIntSetting("ReplikacjaKonfliktKodowNaSklepie") == 1)
		{
			result = CodeConflictMode.ZamienicStaryNowyZostawic;
		}
		return result;
	}

	public boolean imposesUnitOfMeasureOnStores()
	{
		return readBoolean("NarzucacJmNaSklepy");
	}

	public boolean imposesItems()
	{
		// Unlike most flags, this one defaults to true when the key is absent.
		return readBooleanOrDefault("NarzucacArtykuly", true);
	}

	public boolean imposesBanksAndAccounts()
	{
		return readBoolean("NarzucacBankiIKontaBankowe");
	}

	public boolean imposesCommissionsAndInterest()
	{
		return readBoolean("NarzucacProwizjeIOdsetki");
	}

	public boolean imposesCodeDefinitions()
	{
		return readBoolean("NarzucacDefinicjeKodow");
	}

	public boolean imposesMarkupTable()
	{
		return readBoolean("NarzucacMarzownik");
	}

	public boolean imposesPhrasesOnStores()
	{
		return readBoolean("NarzucacFrazyNaSklepy");
	}

	public boolean imposesCustomerParameters()
	{
		return readBoolean("NarzucacParametryKontrahentow");
	}

	public int getCurrencyRateBlockInStore()
	{
		return readIntOrDefault("BlokadaKursowWalutWSklepie", 0);
	}

	public boolean imposesGoodsSubstitutes()
	{
		return readBoolean("NarzucacZamiennikiTowarow");
	}

	/**
	 * The same key is read here as a raw integer and below as a boolean, which is true for any
	 * non-zero integer. A stored 2 gives 2 here and true below. The authorisation-block and
	 * hidden-block pairs follow the same pattern.
	 */
	public int getStockFromCentralWarehouse()
	{
		return readIntOrDefault("ReplikacjaStanuZMagazynuCentralnego", 0);
	}

	public boolean replicatesStockFromCentralWarehouse()
	{
		return readBoolean("ReplikacjaStanuZMagazynuCentralnego");
	}

	public int getAssortmentAuthBlock()
	{
		return readIntOrDefault("NarzucacSklepomBlokadeAutoryzacjiAsort", 0);
	}

	public boolean imposesAssortmentAuthBlock()
	{
		return readBoolean("NarzucacSklepomBlokadeAutoryzacjiAsort");
	}

	public boolean imposesHiddenBlockOnPanels()
	{
		return readBoolean("NarzucacSklepomBlokadeUkrytyNaPanelach");
	}

	public int getHiddenBlockOnPanels()
	{
		return readIntOrDefault("NarzucacSklepomBlokadeUkrytyNaPanelach", 0);
	}

	public String getCentralPromotionPriorityPurchase()
	{
		return readString("HZCZakCentralnaPromocjaPriorytet");
	}

	public String getCentralPromotionPrioritySale()
	{
		return readString("HZCSpCentralnaPromocjaPriorytet");
	}

	/**
	 * Returns an empty array when the key is absent or its value is not a DataRecordList.
	 * Otherwise each row is wrapped in its own ConfigReader, in list order.
	 */
	public ConfigReader[] getAutoLogoutConfigs()
	{
		ConfigReader[] result = new ConfigReader[0];
		DataRecordList confArray = readList("AutoLogout");
		if (confArray != null)
		{
			result = new ConfigReader[confArray.size()];
			for (int i = 0; i < confArray.size(); i++)
			{
				DataRecord row = (DataRecord)confArray.get(i);
				result[i] = new ConfigReader(row);
			}
		}
		return result;
	}

	public ConfigReader[] getUserPwdConfigs()
	{
		// Reads the key spelled "UserPwdCfg". Keys are looked up exactly as written, and the same
		// empty-array fallback as AutoLogout applies.
		ConfigReader[] result = new ConfigReader[0];
		DataRecordList confArray = readList("UserPwdCfg");
		if (confArray != null)
		{
			result = new ConfigReader[confArray.size()];
			for (int i = 0; i < confArray.size(); i++)
			{
				result[i] = new ConfigReader((DataRecord)confArray.get(i));
			}
		}
		return result;
	}

	/**
	 * Fills a new local map and assigns it to settings only as its last step. An exception that
	 * escapes a step leaves the earlier settings in place. The direct numeric reads at the top are
	 * not guarded, so a non-numeric value there aborts the whole load. Steps that are guarded
	 * leave their key absent on failure, so the readers apply their defaults.
	 */
	@SuppressWarnings("unchecked")
	public void loadSettings(DbConnection conn, AppLogger logger, boolean legacy, String defClass)
	{
		Integer iValue;
		int intValue;
		
		ResultMap obj = new ResultMap();
		
		iValue = null;
		String value = ConfigReader.getValue(conn, ConfigKeys.pcmparRegulyRabatowe);
		// An empty value is stored as 0.
		iValue = (value.length()>0)? (new Integer(value)) : 0;
		obj.put("RegulyRabatowe", iValue);
		
		iValue = (int) 1;
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparMinKodKrotkiDoWazonego);
		// Both bounds of the weighted short-code range default to 1 when empty, so the default
		// range holds only code 1.
		iValue = (value.length() > 0) ? Integer.parseInt(value) : 1;
		obj.put("MinKodKrotkiDoWazonego", iValue);
		
		iValue = (int) 1;
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparMaxKodKrotkiDoWazonego);
		iValue = (value.length() > 0) ? Integer.parseInt(value) : 1;
		obj.put("MaxKodKrotkiDoWazonego", iValue);
		
		iValue =  0;
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparTekstyDodatkowe);
		iValue = (value.length() > 0) ? Integer.parseInt(value) : 0;
		obj.put("TekstyDodatkowe", iValue);
		
		iValue =  0;
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparNaliczaniePktLojWCentrali);
		iValue = (value.length() > 0) ? Integer.parseInt(value) : 0;
		obj.put("NaliczaniePktLojWCentrali", iValue);
		
		String strValue;
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparNarzucacOkresZamknietyNaSklepy);
		strValue = "";
		// The closed-period end is copied only when the impose flag is exactly "1". Otherwise an
		// empty string is stored, so getClosedPeriodEndInStores returns "".
		if (value.equalsIgnoreCase("1"))
		{
			value = ConfigReader.getValue(conn, ConfigKeys.pcmparKoniecOkresuZamknietegoNaSklepach);
			strValue = value;
		}
		obj.put("KoniecOkresuZamknietegoNaSklepach", strValue);
		
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparDataZmianyStawekVAT);
		obj.put("DataZmianyStawekVAT", value);
		
		value = ConfigReader.getValue(conn, ConfigKeys.pcmparPasswordGlobalOverride);
		// Any non-zero integer override loads every UserPWDCfg row into a list. A parse failure or
		// any throwable while reading is swallowed, and the key is then left out.
		if (value.length() > 0)
		{
			try 
			{ 
				int intVal = Integer.parseInt(value); 
				if (intVal != 0)
				{
					JsonArray lst = new JsonArray(JsonType.STRUCT);
					
					ResultCursor cur = ConfigReader.getCursor(conn, "UserPWDCfg", false);
					while (cur.hasNext())
					{
						DataRecord dr = cur.current();
						lst.add(dr);
					}
					cur.close();
					obj.put("UserPWDCfg", lst);
				}
			} catch (Throwable ignored) {}
		}
		
		// Licence flags are evaluated for today's date and stored as Boolean, so readBoolean takes
		// its Boolean branch for them.
		boolean bValue = ConfigReader.getFlag(conn, "PunktyLojal", DateUtils.instance().today());
		obj.put("ModulDodPunktyLojal", new Boolean(bValue));
		
		bValue = ConfigReader.getFlag(conn, "PCCenniki", DateUtils.instance().today());
		obj.put("ModulDodPcCenniki", new Boolean(bValue));
		
		bValue = ConfigReader.getFlag(conn, "PrzydzialTowDoSkl", DateUtils.instance().today());
		obj.put("PrzydzialTowDoSkl", new Boolean(bValue));
		
		bValue = ConfigReader.getFlag(conn, "CentralaSieci", DateUtils.instance().today());
		obj.put("ModulDodCentralaSieci", new Boolean(bValue));
		
		ConfigReader conf = ConfigReader.getParam(conn, "AutoLogout", "GlobalOverride", false);
		// Works like the password override: a non-zero GlobalOverride parameter collects every
		// AutoLogout row, and failures leave the key absent.
		if (conf.getValue().length() > 0)
		{
			intValue = 0;
			try 
			{ 
				int intVal = Integer.parseInt(conf.getValue());
				if (intVal != 0)
				{
					JsonArray lst = new JsonArray(JsonType.STRUCT);
					
					ResultCursor cur = ConfigReader.getCursor(conn, "AutoLogout", false);
					while (cur.hasNext())
					{
						DataRecord dr = cur.current();
						lst.add(dr);
					}
					cur.close();
					obj.put("AutoLogout", lst);
				}
			} 
			catch (Throwable ignored) {}
		}
		
		// The Centrala rows are applied last, so a row with the same name overwrites any value
		// stored above. The legacy flag is passed to getCursor.
		ResultCursor cur = ConfigReader.getCursor(conn, "Centrala", legacy);
		applyParameters(cur, logger, defClass, obj);
		this.settings = obj; 
	}
	
	public DataRecord getSettingsObject()
	{
		// Returns the field itself, so changes made through the returned record are seen by every
		// getter until the next load.
		return this.settings;
	}
	
	/**
	 * Each row's name and value are trimmed. The connection-interval key is converted to seconds.
	 * Every other row with a non-empty value is stored as an Integer when it parses, and as the
	 * raw string otherwise. For example, "12" becomes Integer 12, while "1.5" and "abc" stay
	 * strings. The cursor is closed in the finally block even when a row throws.
	 */
	private void applyParameters(ResultCursor cur, AppLogger logger, String className, ResultMap obj)
	{
		Integer val;
		boolean success;
		try
		{	
			while (cur.hasNext())
			{
				DataRecord record = cur.current();
				String strKey = record.getString("ParNazwa").trim();
				String strVal = record.getString("ParWartosc").trim();

				// The name is matched ignoring case, but the value is stored under the row's own
				// spelling.
				if (strKey.equalsIgnoreCase("JPcmReplKlientOdstepPolaczen"))
				{
					val = new Integer(0);

					if (strVal.length() > 0)
					{
						// value given as [[hh:]mm:]ss, stored in seconds
						try
						{
						// Parts are read from right to left, as seconds, minutes, then hours.
						// "1:30:15" gives 15 + 30*60 + 3600 = 5415, "2:00" gives 120 and "90"
						// gives 90. Parts beyond the third from the right are ignored. A
						// non-numeric or empty part, as in ":30", throws and skips the row.
						String[] parts = strVal.split("[:]");
						int workIdx = 0;
						for (int i=parts.length-1; i>=0; --i)
						{
							if (workIdx == 0)
							{
								val = ((Integer)val) + Integer.parseInt(parts[i]);
							}
							else if (workIdx == 1)
							{
								val = ((Integer)val) + (60*Integer.parseInt(parts[i]));
							}
							else if (workIdx == 2)
							{
								val = ((Integer)val) + (3600*Integer.parseInt(parts[i]));
							}
							workIdx++;
						}
						obj.put(strKey, val);
						}
						catch (NumberFormatException ignored) {}
					}
				}
				else
				{
					// Rows with an empty value are skipped, so any value stored earlier under that
					// key remains.
					if (strVal.length() == 0)
					{
						continue;
					}
				
					success = false;
					try
					{
						val = new Integer(strVal);
						obj.put(strKey, val);
						success = true;
					}
					catch (Throwable ignored) {}
				
					if (!success)
					{
						obj.put(strKey, strVal);
					}
				}
			}
		}
		finally { if (cur != null) cur.close(); }
	}
	
	/**
	 * An absent key gives false and a Boolean is used as is. Other values go through getInteger,
	 * where null or 0 give false and any other integer gives true. A JsonException is printed and
	 * the result stays false.
	 */
	private boolean readBoolean(String key)
	{
		boolean result = false;
		if (this.settings.containsKey(key))
		{
			try
			{
				Object val = this.settings.get(key);
				if (val != null)
				{
					if (val instanceof Boolean)
					{
						result = (Boolean)val;
					}
					else
					{
						Integer intVal = settings.getInteger(key);
						if (intVal == null)
						{
							result = false;
						}
						else if (intVal == 0)
						{
							result = false;
						}
						else
						{
							result = true;
						}
					}
				}
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * Differs from readBoolean in that an absent key, a null value or a null integer all give def.
     * An explicit 0 still gives false even when def is true.
     */
    private boolean readBooleanOrDefault(String key, boolean def)
    {
        boolean result = def;
        if(this.settings.containsKey(key))
        {
            try {
                Object val = this.settings.get(key);
                if (val != null)
                {
                    if (val instanceof Boolean)
                    {
                        result = (Boolean)val;
                    }
                    else
                    {
                        Integer intVal = this.settings.getInteger(key);
                        if (intVal == null)
                        {
                            result = def;
                        }
                        else if (intVal == 0)
                        {
                            result = false;
                        }
                        else
                        {
                            result = true;
                        }
                    }
                }
            }
            catch (JsonException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
	
	/**
	 * Only a DataRecordList instance is returned. Any other value gives null, which callers turn
	 * into an empty array.
	 */
	@SuppressWarnings("unchecked")
	private DataRecordList readList(String key)
	{
		DataRecordList result = null;
		if (this.settings.containsKey(key))
		{
			try
			{
				Object val = this.settings.get(key);
				if (val != null && val instanceof DataRecordList)
				{
					result = (DataRecordList)val;
				}
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Values that are not strings are converted with toString, so Integer 5 gives "5". The result
	 * is always trimmed, and an absent key gives "".
	 */
	private String readString(String key)
	{
		String result = "";
		if (this.settings.containsKey(key))
		{
			try
			{
				Object val = this.settings.get(key);
				if (val != null)
				{
					if (val instanceof String)
					{
						result = (String)val;
					}
					else
					{
						result = val.toString();
					}
				}
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}
		return result.trim();
	}
	
	/**
	 * A stored Money is returned as is. Any other value is parsed from its string form, and an
	 * absent or null value gives Money.DEFAULT.
	 */
	private Money readMargin(String key)
	{
		Money result = Money.DEFAULT;
		if (this.settings.containsKey(key))
		{
			try
			{
				Object val = this.settings.get(key);
				if (val != null)
				{
					if (val instanceof Money)
					{
						result = (Money)val;
					}
					else
					{
						result = Money.parse(val.toString());
					}
				}
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}	
	
	/**
	 * Because the default is 0, a missing integer key cannot be told apart from an explicit 0.
	 */
	private int readIntSetting(String key)
	{
		return readIntOrDefault(key, 0);
	}
	
	/**
	 * def applies only when the key is absent. A key that is present with a null integer gives 0,
	 * so readIntOrDefault("X", 900) returns 0 when X is stored as null.
	 */
	private int readIntOrDefault(String key, int def)
	{
		int result = def;
		if (this.settings.containsKey(key))
		{
			try
			{
				Integer val = settings.getInteger(key);
				if (val == null)
				{
					result = 0;
				}
				else
				{
					result = val;
				}
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	// pcmrepl.KontrahentImport
	public boolean isDualny() { return readBoolean("Dualny"); }
	public boolean isDualnyPunkty() { return readBoolean("DualnyPunkty"); }
	public boolean isCentrala() { return readBoolean("Centrala"); }
	public boolean isReplikacjaPOS() { return readBoolean("ReplikacjaPOS"); }
	public boolean isNieReplikowacWCentrali() { return readBoolean("NieReplikowacWCentrali"); }
	/**
	 * Follows the same precedence as hasCustomersWithoutPersonalData: the explicit key wins,
	 * otherwise block mode 3 decides.
	 */
	public boolean isAnonimizacja() { return hasCustomersWithoutPersonalData(); }
	/**
	 * A true flag maps to Tak. A false or absent flag maps to Nie.
	 */
	public YesNoOption2 getKodKrajuMode() { return readBoolean("KodKraju") ? YesNoOption2.Tak : YesNoOption2.Nie; }

	/**
	 * The given record becomes the settings directly, and a later loadSettings call replaces it.
	 */
	public ReplicationSettings(DataRecord settings)
	{
		this.settings = settings;
	}

	/**
	 * Keeps the field initializer's map, so every getter returns its default until loadSettings
	 * runs.
	 */
	public ReplicationSettings()
	{
		
	}

}
