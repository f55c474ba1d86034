-- Centrala PC-Market dla replikacji ze sklepami (ReplicationService, DbSet=Pcm72Konsola):
-- tabele centrali i lustra sklepów, w których czytają polecenia sesji, słowników, towarów, kontrahentów,
-- dokumentów centrali, długich zasobów i odczytów centrala-centrala. Zmiana: czas ostatniej zmiany wiersza.
create table if not exists Kasy (
  KasaId int not null auto_increment primary key,
  NrUrzadzenia varchar(50) null,
  Status int null,
  DbId int null,
  Zarejestrowana datetime null,
  IdUrzadzenia varchar(100) null,
  NumerUnikatowyEcr varchar(100) null,
  DbKasaId int null,
  OstArchiwum datetime null,
  OstKomunikacja datetime null,
  TypAplikacji varchar(50) null,
  NrWersji varchar(50) null,
  NipDealera varchar(20) null
);
create table if not exists Aplikacja (
  AplId int not null auto_increment primary key,
  Rodzaj int not null,
  Nazwa varchar(100) not null,
  Status varchar(10) null,
  UzId int null
);
create table if not exists Zasob (
  Tabela int not null,
  Id int not null,
  Typ varchar(50) not null,
  Sciezka varchar(255) null,
  Zmiana datetime not null default current_timestamp,
  primary key (Tabela, Id, Typ)
);
-- słowniki
create table if not exists Asort (
  AsId int not null auto_increment primary key,
  Nazwa varchar(100) not null,
  UkrytyNaPanelach int null,
  UkrytyNaBonowniku int null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists JM (
  JMId int not null auto_increment primary key,
  Nazwa varchar(20) not null,
  Precyzja int null
);
create table if not exists Vat (
  Stawka int not null primary key,
  Nazwa varchar(20) null
);
create table if not exists Waluta (
  WalId int not null auto_increment primary key,
  Kod varchar(10) not null,
  Nazwa varchar(50) null,
  Kurs decimal(18,4) null,
  Znaczenie int null,
  Aktywny smallint null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists Kraj (
  KrajId int not null primary key,
  Kod varchar(5) not null,
  Nazwa varchar(60) null
);
create table if not exists FormaPlatnosci (
  FormaPlat int not null primary key,
  Nazwa varchar(50) null
);
create table if not exists FormaPlatnPos7 (
  FormaId int not null primary key,
  Nazwa varchar(50) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists Parametr (
  ParId int not null primary key,
  Nazwa varchar(60) null
);
create table if not exists ParWartosc (
  ParId int not null,
  Wartosc varchar(60) not null,
  primary key (ParId, Wartosc)
);
create table if not exists Kategoria (
  KatId int not null primary key,
  Nazwa varchar(60) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists KatParam (
  KatId int not null,
  ParId int not null,
  primary key (KatId, ParId)
);
create table if not exists TowWartosc (
  TowId int not null,
  ParId int not null,
  Wartosc varchar(60) null,
  primary key (TowId, ParId)
);
create table if not exists Fraza (
  FrazaId int not null auto_increment primary key,
  Tekst varchar(255) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists KodWazony (
  KWId int not null auto_increment primary key,
  Prefiks varchar(5) null,
  Opis varchar(60) null
);
create table if not exists Wzorzec (
  WzId int not null primary key,
  TypWzorca int not null,
  Nazwa varchar(60) null
);
create table if not exists PozWz (
  WzId int not null,
  TowId int not null,
  Ilosc decimal(18,4) null,
  IloscPlus decimal(18,4) null,
  IloscMinus decimal(18,4) null,
  Kolejnosc int null,
  primary key (WzId, TowId)
);
create table if not exists DefinicjaKodu (
  DKId int not null primary key,
  Nazwa varchar(60) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists SkladnikDefinicjiKodu (
  DKId int not null,
  Kolejnosc int not null,
  Dlugosc int null,
  primary key (DKId, Kolejnosc)
);
create table if not exists Bank (
  BankId int not null primary key,
  Nazwa varchar(100) null,
  Kod varchar(20) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists KontoBankowe (
  KBId int not null primary key,
  BankId int null,
  WalId int not null,
  Numer varchar(40) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists KontoBankoweKontr (
  KontrId int not null,
  KBId int not null,
  KBKId int null,
  Nazwa varchar(60) null,
  Numer varchar(40) null,
  Domyslne int null,
  Typ int null,
  BankId int null,
  WalId int null,
  PowKBKId int null,
  WykazVat int null,
  Aktywne int null,
  CentrKBKId int null,
  primary key (KontrId, KBId)
);
create table if not exists Oplata (
  OplataId int not null primary key,
  Nazwa varchar(60) null,
  Kwota decimal(18,4) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists GrupaAkcyzowa (
  GrAkcId int not null primary key,
  Nazwa varchar(60) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists TabelaAkcyzowa (
  GrAkcId int not null,
  OdDaty datetime not null,
  Stawka decimal(18,4) null,
  primary key (GrAkcId, OdDaty)
);
create table if not exists TypOs (
  TypOsId int not null primary key,
  Nazwa varchar(60) null,
  Narzucac smallint null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists FormZgod (
  TypOsId int not null,
  ZgId int not null,
  primary key (TypOsId, ZgId)
);
create table if not exists Zgoda (
  ZgId int not null primary key,
  Nazwa varchar(60) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists TekstZgody (
  ZgId int not null,
  Wersja int not null,
  Tekst varchar(255) null,
  primary key (ZgId, Wersja)
);
create table if not exists StanZgody (
  KontrId int not null,
  ZgId int not null,
  Stan smallint null,
  Zmiana datetime not null default current_timestamp,
  primary key (KontrId, ZgId)
);
create table if not exists UzNaSklep (
  UzNSId int not null primary key,
  SklepId int not null,
  Identyfikator varchar(50) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists UprawnienieNaSklep (
  UzNSId int not null,
  Uprawnienie int not null,
  primary key (UzNSId, Uprawnienie)
);
create table if not exists PowiazanieUzNaSklep (
  UzNSId int not null,
  RolaId int not null,
  primary key (UzNSId, RolaId)
);
create table if not exists Panel (
  PanelId int not null primary key,
  UzNSId int null,
  Nazwa varchar(60) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists PanelParam (
  PanelId int not null,
  Nazwa varchar(60) not null,
  Wartosc varchar(255) null,
  primary key (PanelId, Nazwa)
);
create table if not exists Rola (
  RolaId int not null primary key,
  Nazwa varchar(60) null,
  Typ int not null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists RolaUprawnienie (
  RolaId int not null,
  Uprawnienie int not null,
  primary key (RolaId, Uprawnienie)
);
create table if not exists KthParam (
  KthParId int not null primary key,
  Nazwa varchar(60) null
);
create table if not exists KthParWartosc (
  KPWId int not null primary key,
  KthParId int not null,
  Wartosc varchar(60) null
);
-- towary
create table if not exists Artykul (
  ArtId int not null primary key,
  Nazwa varchar(100) null
);
create table if not exists Powiazanie (
  TowId int not null,
  PowTowId int not null,
  OpakId int null,
  Tandem int null,
  IleWOpak decimal(18,4) null,
  primary key (TowId, PowTowId)
);
create table if not exists Notatki (
  TowId int not null,
  Kolejnosc int not null default 0,
  Tekst varchar(255) null,
  primary key (TowId, Kolejnosc)
);
create table if not exists SklepNarzDost (
  SklepId int not null,
  TowId int not null,
  KontrId int not null,
  primary key (SklepId, TowId, KontrId)
);
create table if not exists Zamiennik (
  ZmId int not null primary key,
  Nazwa varchar(60) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists TowZamiennik (
  ZmId int not null,
  TowId int not null,
  primary key (ZmId, TowId)
);
create table if not exists HarmWpis (
  HarmId int not null primary key,
  Nazwa varchar(60) null,
  WaznyOd datetime null,
  WaznyDo datetime not null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists HarmCeny (
  HarmId int not null,
  TowId int not null,
  CenaDet decimal(18,4) null,
  primary key (HarmId, TowId)
);
create table if not exists Regula (
  RegulaId int not null auto_increment primary key,
  Nazwa varchar(60) null,
  Typ int not null,
  TypKarty int null,
  DataCzasOd datetime null,
  DataCzasDo datetime null,
  Priorytet int null,
  Number1 decimal(18,4) null,
  Number2 decimal(18,4) null,
  Number3 decimal(18,4) null,
  Number4 decimal(18,4) null,
  `Int1` int null,
  `Int2` int null,
  `Int3` int null,
  `Int4` int null,
  Aktywny smallint null,
  CentrRegulaId int null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists RegulaTowar (
  RegulaId int not null,
  TowId int not null,
  Znaczenie int not null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  Parametr int null,
  primary key (RegulaId, TowId, Znaczenie)
);
create table if not exists RegulaParam (
  RegulaId int not null,
  Znaczenie int not null,
  Param1 int null,
  Wartosc decimal(18,4) null,
  primary key (RegulaId, Znaczenie)
);
create table if not exists RegulaAsort (
  RegulaId int not null,
  AsId int not null,
  Znaczenie int not null default 0,
  primary key (RegulaId, AsId, Znaczenie)
);
create table if not exists RegulaSklep (
  RegulaId int not null,
  SklepId int not null,
  Aktywny smallint null,
  Zmiana datetime not null default current_timestamp,
  primary key (RegulaId, SklepId)
);
-- kontrahenci
create table if not exists SklepKontr (
  SklepId int not null,
  SklepKontrId int not null,
  KontrId int null,
  CentrKontrId int null,
  Nazwa varchar(100) null,
  Osoba smallint null,
  Zmiana datetime not null default current_timestamp,
  NaPrzelewie1 varchar(100) null,
  NaPrzelewie2 varchar(100) null,
  Skrot varchar(40) null,
  Ulica varchar(60) null,
  Kod varchar(10) null,
  Miasto varchar(40) null,
  Telefon varchar(40) null,
  Fax varchar(40) null,
  EMail varchar(60) null,
  Bank varchar(60) null,
  Konto varchar(40) null,
  Nip varchar(20) null,
  Staly smallint null,
  Dostawca smallint null,
  RabatDost decimal(18,4) null,
  FormaPlatDost int null,
  TermPlatDost int null,
  CzasRealZam int null,
  Producent smallint null,
  Odbiorca smallint null,
  RabatOdb decimal(18,4) null,
  FormaPlatOdb int null,
  TermPlatOdb int null,
  MaxKredyt decimal(18,4) null,
  MaxPoTermPlat int null,
  KodKarty varchar(40) null,
  KartaAktywna smallint null,
  TermWaznKarty datetime null,
  PoziomRabatu int null,
  NrAnalityki varchar(20) null,
  KodKontr varchar(20) null,
  ZakPracChron smallint null,
  Aktywny smallint null,
  Rezerwa1 varchar(255) null,
  Rezerwa2 varchar(255) null,
  IndeksCentr varchar(20) null,
  Akwizytor varchar(60) null,
  Prowizja decimal(18,4) null,
  KodKraju varchar(5) null,
  NrDomu varchar(10) null,
  NrLokalu varchar(10) null,
  Poczta varchar(40) null,
  primary key (SklepId, SklepKontrId)
);
create table if not exists KontrOpis (
  KontrId int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  Zmiana datetime not null default current_timestamp,
  primary key (KontrId, Znaczenie)
);
create table if not exists KontoLoj (
  KontoId int not null auto_increment primary key,
  KontrId int not null,
  TypKonta int null,
  Nazwa varchar(60) null,
  StanPocz decimal(18,4) null,
  Stan decimal(18,4) null,
  Aktywne smallint null,
  ZmianaStanu datetime null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists KartaLoj (
  KartaId int not null auto_increment primary key,
  KontoId int not null,
  KodKarty varchar(40) null,
  TypKarty int null,
  WaznaOd datetime null,
  WaznaDo datetime null,
  Uniewazniono datetime null,
  Posiadacz varchar(100) null,
  Opis1 varchar(255) null,
  Opis2 varchar(255) null
);
create table if not exists PowKontLoj (
  NoweKontoId int not null,
  StareKontoId int not null,
  RodzajPow int not null,
  primary key (NoweKontoId, StareKontoId, RodzajPow)
);
create table if not exists NrRej (
  KontrId int not null,
  NrFormat varchar(20) not null,
  NrRejId int null,
  NrRej varchar(20) null,
  NrWpisany varchar(20) null,
  WyborKart int not null default 0,
  primary key (KontrId, NrFormat)
);
create table if not exists NrRejKarta (
  KontrId int not null,
  NrFormat varchar(20) not null,
  KodKarty varchar(40) not null,
  KartaId int null,
  primary key (KontrId, NrFormat, KodKarty)
);
-- dokumenty centrali
create table if not exists Dok (
  DokId int not null auto_increment primary key,
  TypDok int not null,
  NrDok varchar(40) null,
  Aktywny smallint not null default 1,
  Data datetime null,
  DataDod datetime null,
  DataPom datetime null,
  MagId int null,
  Opcja1 int null default 0,
  Opcja3 int null,
  Razem decimal(18,4) null,
  Kwota1 decimal(18,4) null default 0,
  Kwota2 decimal(18,4) null default 0,
  DoZaplaty decimal(18,4) null,
  Zaplacono decimal(18,4) null,
  ZaplaconoPodatek decimal(18,4) null,
  Netto decimal(18,4) null,
  Podatek decimal(18,4) null,
  UzId int null,
  KolejnyWDniu int null,
  Param3 varchar(40) null,
  Opcja2 int null,
  Blokada smallint null,
  FormaPlat int null,
  TerminPlat int null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists PozDok (
  DokId int not null,
  Kolejnosc int not null,
  TowId int not null,
  Ilosc decimal(18,4) null,
  IloscPlus decimal(18,4) null,
  IloscMinus decimal(18,4) null,
  TypPoz int null,
  Cena decimal(18,4) null,
  Stawka int null,
  Rabat decimal(18,4) null,
  Wartosc decimal(18,4) null,
  CenaMag decimal(18,4) null,
  primary key (DokId, Kolejnosc)
);
create table if not exists DokKontr (
  DokId int not null primary key,
  KontrId int not null
);
create table if not exists DokDodKth (
  DokId int not null,
  Znaczenie int not null,
  KontrId int not null,
  primary key (DokId, Znaczenie, KontrId)
);
create table if not exists Zaleznosc (
  DokId int not null,
  PoprzedniDokId int not null,
  primary key (DokId, PoprzedniDokId)
);
create table if not exists RozbicieDok (
  DokId int not null,
  Stawka int not null,
  Netto decimal(18,4) null,
  Podatek decimal(18,4) null,
  NettoDet decimal(18,4) null,
  PodatekDet decimal(18,4) null,
  primary key (DokId, Stawka)
);
create table if not exists TekstDok (
  DokId int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  primary key (DokId, Znaczenie)
);
create table if not exists Rozlicza (
  DokId int not null,
  RozliczanyDokId int not null,
  Kwota decimal(18,4) null,
  Rodzaj int null,
  primary key (DokId, RozliczanyDokId)
);
-- lustro dokumentów sklepów
create table if not exists SklepDok (
  SklepId int not null,
  SklepDokId int not null,
  DokId int null,
  TypDok int not null,
  NrDok varchar(40) null,
  DataDod datetime null,
  Param1 int null,
  Zaplacono decimal(18,4) null,
  ZaplaconoPodatek decimal(18,4) null,
  Kwota8 decimal(18,4) null,
  Kwota10 decimal(18,4) null,
  Kwota11 decimal(18,4) null,
  Kwota12 decimal(18,4) null,
  Zmiana datetime not null default current_timestamp,
  Aktywny smallint null,
  Eksport smallint null,
  Data datetime null,
  DataPom datetime null,
  SklepMagId int null,
  UzId int null,
  KontrId int null,
  PlatnikId int null,
  WalId int null,
  WalIdPlatnosci int null,
  KasaId int null,
  DaneWystId int null,
  KontoBankowe varchar(40) null,
  Opcja1 int null,
  Opcja2 int null,
  Opcja3 int null,
  Opcja4 int null,
  Razem decimal(18,4) null,
  Kwota1 decimal(18,4) null,
  Kwota2 decimal(18,4) null,
  Netto decimal(18,4) null,
  Podatek decimal(18,4) null,
  DoZaplaty decimal(18,4) null,
  Termin int null,
  primary key (SklepId, SklepDokId)
);
create table if not exists SklepTekstDok (
  SklepId int not null,
  SklepDokId int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepDokId, Znaczenie)
);
-- partie towarów w sklepach (obsługa partii: obie tabele i upgrade 117 bazy 7.2)
create table if not exists Wersja_7_2 (
  Upgrade int not null primary key,
  Status int not null
);
create table if not exists SklepPrtMag (
  SklepId int not null,
  SklepTowId int not null,
  PMId int not null,
  SklepMagId int null,
  Status int null,
  Data datetime null,
  KolejnyWDniu int null,
  NrDostawy varchar(40) null,
  NrPartii varchar(40) null,
  DataWazn datetime null,
  CenaZak decimal(18,4) null,
  Stawka int null,
  Dostarczono decimal(18,4) null,
  Pozostalo decimal(18,4) null,
  Zmiana datetime not null default current_timestamp,
  SklepKontrId int null,
  NrPozycji int null,
  Rezerwacja decimal(18,4) null,
  CenaSpDet decimal(18,4) null,
  primary key (SklepId, SklepTowId, PMId)
);
create table if not exists SklepRozPrtMag (
  SklepId int not null,
  SklepTowId int not null,
  PMId int not null,
  Znaczenie int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  IloscPrt decimal(18,4) null,
  Dzien datetime null,
  primary key (SklepId, SklepTowId, PMId, Znaczenie, SklepDokId, Kolejnosc)
);
-- długie zasoby (zdjęcia, parametry dodatkowe towarów) w porcjach binarnych i tekstowych
create table if not exists DlugiZasob (
  ZasobId int not null auto_increment primary key,
  Zastosowanie varchar(40) not null,
  Opcje varchar(255) null,
  Nazwa varchar(255) null,
  Sciezka varchar(255) null,
  Aktywny smallint not null default 1,
  GUID varchar(40) null,
  TypDanych varchar(20) null,
  Skrot1 varchar(100) null,
  Skrot2 varchar(100) null,
  Skrot3 varchar(100) null,
  Skrot4 varchar(100) null,
  Wersja varchar(40) null,
  CentrZasobId int null,
  CentrWersja varchar(40) null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists DlugiZasobBin (
  ZasobId int not null,
  Porcja int not null,
  Dane longblob null,
  primary key (ZasobId, Porcja)
);
create table if not exists DlugiZasobTxt (
  ZasobId int not null,
  Porcja int not null,
  Dane longtext null,
  primary key (ZasobId, Porcja)
);
create table if not exists SklepDlugiZasob (
  SklepId int not null,
  SklepZasobId int not null,
  ZasobId int not null,
  SklepWersja varchar(40) null,
  primary key (SklepId, SklepZasobId)
);
-- lustro danych sklepów w centrali (wysyłka ze sklepu i z podcentrali): magazyny, użytkownicy, waluty, kasy,
-- role, panele, banki i konta, opłaty, formy płatności, definicje kodów, zgody, grupy akcyzowe, frazy, e-maile,
-- grupy promocji, reguły rabatowe, składniki wzorców, zamienniki, kontrahenci, konta lojalnościowe, towary sklepu
create table if not exists SklepPowKontLoj (
  SklepId int not null,
  SklepNoweKontoId int not null,
  RodzajPow int not null,
  SklepStareKontoId int null,
  primary key (SklepId, SklepNoweKontoId, RodzajPow)
);
create table if not exists SklepKontoBankowe (
  SklepId int not null,
  SklepKBId int not null,
  Nazwa varchar(255) null,
  Numer varchar(255) null,
  Domyslne int null,
  Typ int null,
  Sufix varchar(255) null,
  SklepBankId int null,
  SklepWalId int null,
  PowSklepKBId int null,
  SklepMagId int null,
  Aktywne int null,
  Zmiana datetime null,
  KBId int null,
  SklepKBIdOplat int null,
  primary key (SklepId, SklepKBId)
);
create table if not exists SklepKontoBankoweKontr (
  SklepId int not null,
  SklepKBKId int not null,
  KBKId int null,
  Nazwa varchar(255) null,
  Numer varchar(255) null,
  Domyslne int null,
  Typ int null,
  SklepKontrId int null,
  SklepBankId int null,
  SklepWalId int null,
  PowSklepKBKId int null,
  WykazVat int null,
  Aktywne int null,
  primary key (SklepId, SklepKBKId)
);
create table if not exists SklepSkladnikDefinicjiKodu (
  SklepId int not null,
  SklepDKId int not null,
  Kolejnosc int not null,
  Rodzaj int null,
  Dlugosc int null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepDKId, Kolejnosc)
);
create table if not exists SklepSkladnikWzorca (
  SklepId int not null,
  SklepSkWzId int not null,
  SklepTowIdWzorca int null,
  Nazwa varchar(255) null,
  Kolejnosc int null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  Obowiazkowy int null,
  Aktywny int null,
  Zmiana datetime null,
  SkWzId int null,
  WyborWielu int null,
  CzyDodatek int null,
  RozneCeny int null,
  WyliczenieCeny int null,
  primary key (SklepId, SklepSkWzId)
);
create table if not exists SklepZgoda (
  SklepId int not null,
  SklepZgId int not null,
  ZgId int null,
  Nazwa varchar(255) null,
  Aktywna int null,
  Wersja varchar(255) null,
  Zastosowania varchar(255) null,
  Komentarz varchar(255) null,
  CentrZgId int null,
  DaneOs varchar(255) null,
  primary key (SklepId, SklepZgId)
);
create table if not exists SklepHistoriaKontrahenta (
  SklepId int not null,
  SklepHKId int not null,
  SklepKontrId int null,
  Nazwa varchar(255) null,
  Imie varchar(255) null,
  Nazwisko varchar(255) null,
  Ulica varchar(255) null,
  NrDomu varchar(255) null,
  NrLokalu varchar(255) null,
  Kod varchar(255) null,
  Poczta varchar(255) null,
  Miasto varchar(255) null,
  Gmina varchar(255) null,
  Powiat varchar(255) null,
  Wojewodztwo varchar(255) null,
  KodKraju varchar(255) null,
  NazwaKraju varchar(255) null,
  EMail varchar(255) null,
  Telefon varchar(255) null,
  Fax varchar(255) null,
  Bank varchar(255) null,
  Konto varchar(255) null,
  NIP varchar(255) null,
  NumerBDO varchar(255) null,
  NumerEORI varchar(255) null,
  GLN varchar(255) null,
  RodzajPodmiotu int null,
  WazneOd datetime null,
  Zmiana datetime null,
  primary key (SklepId, SklepHKId)
);
create table if not exists SklepWaluta (
  SklepId int not null,
  SklepWalId int not null,
  WalId int null,
  Kod varchar(255) null,
  Nazwa varchar(255) null,
  Kurs decimal(18,4) null,
  Znaczenie int null,
  Aktywny int null,
  UkrycNaKasie int null,
  Skrot1 varchar(255) null,
  Skrot100 varchar(255) null,
  primary key (SklepId, SklepWalId)
);
create table if not exists SklepTrescEmail (
  SklepId int not null,
  SklepTEId int not null,
  SklepUzId int null,
  Nazwa varchar(255) null,
  Aktywny int null,
  Zmiana datetime null,
  primary key (SklepId, SklepTEId)
);
create table if not exists SklepTrescEmailTekst (
  SklepId int not null,
  SklepTEId int not null,
  Kolejnosc int not null,
  Znaczenie int not null,
  Tresc varchar(255) null,
  primary key (SklepId, SklepTEId, Kolejnosc, Znaczenie)
);
create table if not exists SklepTowarSkladnika (
  SklepId int not null,
  SklepSkWzId int not null,
  SklepTowId int not null,
  Kolejnosc int null,
  Domyslny int null,
  Cena decimal(18,4) null,
  Ilosc decimal(18,4) null,
  CenaZKartyTow int null,
  primary key (SklepId, SklepSkWzId, SklepTowId)
);
create table if not exists SklepKartaLoj (
  SklepId int not null,
  SklepKartaId int not null,
  SklepKontoId int null,
  KodKarty varchar(255) null,
  TypKarty int null,
  WaznaOd datetime null,
  WaznaDo datetime null,
  Uniewazniono datetime null,
  Posiadacz varchar(255) null,
  Opis1 varchar(255) null,
  Opis2 varchar(255) null,
  primary key (SklepId, SklepKartaId)
);
create table if not exists SklepNotatki (
  SklepId int not null,
  SklepTowId int not null,
  Kolejnosc int not null,
  Tekst varchar(255) null,
  KoniecLinii int null,
  primary key (SklepId, SklepTowId, Kolejnosc)
);
create table if not exists SklepTypOs (
  SklepId int not null,
  SklepTypOsId int not null,
  TypOsId int null,
  Nazwa varchar(255) null,
  Aktywny int null,
  Komentarz varchar(255) null,
  CentrTypOsId int null,
  primary key (SklepId, SklepTypOsId)
);
create table if not exists SklepPanel (
  SklepId int not null,
  SklepPanelId int not null,
  PanelId int null,
  Aktywny int null,
  Rodzaj int null,
  SklepUzId int null,
  Param1 int null,
  Nazwa varchar(255) null,
  T int null,
  L int null,
  H int null,
  W int null,
  Zmiana datetime null,
  TypAplikacji int null,
  primary key (SklepId, SklepPanelId)
);
create table if not exists SklepPanelParam (
  SklepId int not null,
  SklepPanelId int not null,
  ParNazwa varchar(255) not null,
  ParWartosc varchar(255) null,
  primary key (SklepId, SklepPanelId, ParNazwa)
);
create table if not exists SklepOplata (
  SklepId int not null,
  SklepOplataId int not null,
  OplataId int null,
  Nazwa varchar(255) null,
  Typ int null,
  Rodzaj int null,
  Aktywny int null,
  Zmiana datetime null,
  SklepKBId int null,
  DataOd datetime null,
  DataDo datetime null,
  StawkaProc decimal(18,4) null,
  Kwota decimal(18,4) null,
  Komentarz varchar(255) null,
  primary key (SklepId, SklepOplataId)
);
create table if not exists SklepUprawnienie (
  SklepId int not null,
  SklepUzId int not null,
  Rodzaj int not null,
  Jest int null,
  primary key (SklepId, SklepUzId, Rodzaj)
);
create table if not exists SklepTowDodatek (
  SklepId int not null,
  SklepTowId int not null,
  Kolejnosc int not null,
  DodSklepTowId int null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  Domyslny int null,
  Obowiazkowy int null,
  Param1 int null,
  primary key (SklepId, SklepTowId, Kolejnosc)
);
create table if not exists SklepTowKod (
  SklepId int not null,
  SklepTowId int not null,
  Kolejnosc int not null,
  Kod varchar(255) null,
  TypKodu int null,
  Skrot varchar(255) null,
  PoziomCen int null,
  PrefPLU int null,
  IleWKodzie decimal(18,4) null,
  KodCentralny int null,
  primary key (SklepId, SklepTowId, Kolejnosc)
);
create table if not exists SklepTowIntParam (
  SklepId int not null,
  SklepTowId int not null,
  Znaczenie int not null,
  Param int null,
  primary key (SklepId, SklepTowId, Znaczenie)
);
create table if not exists SklepTowAkcyza (
  SklepId int not null,
  SklepTowId int not null,
  Kolejnosc int not null,
  SklepGrAkcId int null,
  KodCN varchar(255) null,
  IleAkcJM decimal(18,4) null,
  Sklad decimal(18,4) null,
  CenaMax decimal(18,4) null,
  primary key (SklepId, SklepTowId, Kolejnosc)
);
create table if not exists SklepPowiazanieProm (
  SklepId int not null,
  SklepPromId int not null,
  SklepGrupaId int not null,
  Rodzaj int not null,
  primary key (SklepId, SklepPromId, SklepGrupaId, Rodzaj)
);
create table if not exists SklepKasa (
  SklepId int not null,
  SklepKasaId int not null,
  SklepMagId int null,
  Numer int null,
  Nazwa varchar(255) null,
  Rodzaj int null,
  Typ varchar(255) null,
  Aktywny int null,
  Stanowisko varchar(255) null,
  NrUnikatowy varchar(255) null,
  primary key (SklepId, SklepKasaId)
);
create table if not exists SklepNrRejKarta (
  SklepId int not null,
  SklepKontrId int not null,
  NrFormat varchar(255) not null,
  SklepKartaId int not null,
  primary key (SklepId, SklepKontrId, NrFormat, SklepKartaId)
);
create table if not exists SklepNrRej (
  SklepId int not null,
  SklepKontrId int not null,
  NrFormat varchar(255) not null,
  NrWpisany varchar(255) null,
  WyborKart int null,
  primary key (SklepId, SklepKontrId, NrFormat)
);
create table if not exists SklepKasaFormaPlatn (
  SklepId int not null,
  SklepKasaId int not null,
  SklepFormaId int not null,
  Aktywny int null,
  primary key (SklepId, SklepKasaId, SklepFormaId)
);
create table if not exists SklepZasob (
  SklepId int not null,
  Tabela int not null,
  Id int not null,
  Typ varchar(255) not null,
  Sciezka varchar(255) null,
  primary key (SklepId, Tabela, Id, Typ)
);
create table if not exists SklepRola (
  SklepRolaId int not null,
  SklepId int not null,
  Typ int null,
  Aktywna int null,
  Nazwa varchar(255) null,
  Zmiana datetime null,
  Domyslna int null,
  CentrRolaId int null,
  UprawnieniaZRoli int null,
  Priorytet int null,
  primary key (SklepRolaId, SklepId)
);
create table if not exists SklepRolaUprawnienie (
  SklepId int not null,
  SklepRolaId int not null,
  Rodzaj int not null,
  Jest int null,
  primary key (SklepRolaId, SklepId, Rodzaj)
);
create table if not exists SklepRegula (
  SklepId int not null,
  SklepRegulaId int not null,
  Nazwa varchar(255) null,
  Typ int null,
  TypKarty int null,
  DataCzasOd datetime null,
  DataCzasDo datetime null,
  Priorytet int null,
  Number1 decimal(18,4) null,
  Number2 decimal(18,4) null,
  Number3 decimal(18,4) null,
  Number4 decimal(18,4) null,
  `Int1` int null,
  `Int2` int null,
  `Int3` int null,
  `Int4` int null,
  Str1 varchar(255) null,
  Str2 varchar(255) null,
  Zmiana datetime null,
  Aktywny int null,
  CentrRegulaId int null,
  Utworzono datetime null,
  Usunieto datetime null,
  primary key (SklepId, SklepRegulaId)
);
create table if not exists SklepRegulaAsort (
  SklepId int not null,
  SklepRegulaId int not null,
  SklepAsId int not null,
  Znaczenie int not null,
  SklepAsNazwa varchar(255) null,
  primary key (SklepId, SklepRegulaId, SklepAsId, Znaczenie)
);
create table if not exists SklepRegulaKod (
  SklepId int not null,
  SklepRegulaId int not null,
  Kod varchar(255) not null,
  Znaczenie int not null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  Parametr int null,
  NazwaTowaru varchar(255) null,
  primary key (SklepId, SklepRegulaId, Kod, Znaczenie)
);
create table if not exists SklepZamiennik (
  SklepId int not null,
  SklepZmId int not null,
  ZmId int null,
  Zmiana datetime null,
  primary key (SklepId, SklepZmId)
);
create table if not exists SklepTekstZgody (
  SklepId int not null,
  SklepZgId int not null,
  Wersja varchar(255) not null,
  Kolejnosc int not null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepZgId, Wersja, Kolejnosc)
);
create table if not exists SklepUzytkownik (
  SklepId int not null,
  SklepUzId int not null,
  Identyfikator varchar(255) null,
  Nazwisko varchar(255) null,
  Aktywny int null,
  NrKasjera int null,
  Rola int null,
  KodKasjera varchar(255) null,
  NrSzuflady int null,
  ProfilId int null,
  Opiekun int null,
  Jezyk varchar(255) null,
  IdentPrepaid varchar(255) null,
  HasloPrepaid varchar(255) null,
  UzId int null,
  Zmiana datetime null,
  OstZmianaHasla datetime null,
  Haslo varchar(255) null,
  RolaKasjera int null,
  primary key (SklepId, SklepUzId)
);
create table if not exists SklepPowiazanieUz (
  SklepId int not null,
  SklepUzId int not null,
  RodzajPow int not null,
  Id int not null,
  primary key (SklepId, SklepUzId, RodzajPow, Id)
);
create table if not exists SklepRapWartPocz (
  SklepId int not null,
  SklepRWPId int not null,
  TypRap int null,
  Data datetime null,
  Aktywny int null,
  Param1 int null,
  Param2 int null,
  Param3 int null,
  ParamTxt varchar(255) null,
  Wykonano datetime null,
  Zmiana datetime null,
  Wersja int null,
  primary key (SklepId, SklepRWPId)
);
create table if not exists SklepRapWartPoczDane (
  SklepId int not null,
  SklepRWPId int not null,
  SklepMagId int not null,
  Typ int not null,
  Numer int not null,
  Wartosc decimal(18,4) null,
  primary key (SklepId, SklepRWPId, SklepMagId, Typ, Numer)
);
create table if not exists SklepDost (
  SklepId int not null,
  SklepTowId int not null,
  SklepKontrId int not null,
  CenaZak decimal(18,4) null,
  RabatOdWart decimal(18,4) null,
  Narzucany int null,
  Kod varchar(255) null,
  IleWZgrzewce decimal(18,4) null,
  primary key (SklepId, SklepTowId, SklepKontrId)
);
create table if not exists SklepEmail (
  SklepId int not null,
  SklepEmId int not null,
  SklepTEDId int null,
  SklepTERId int null,
  SklepTEWId int null,
  SklepTEZIId int null,
  SklepUzId int null,
  Login varchar(255) null,
  Haslo varchar(255) null,
  Host varchar(255) null,
  Port varchar(255) null,
  Auth int null,
  TLS int null,
  TLSVer int null,
  Nadawca varchar(255) null,
  Kopia int null,
  KopiaEmail varchar(255) null,
  Nazwa varchar(255) null,
  Aktywny int null,
  Zmiana datetime null,
  primary key (SklepId, SklepEmId)
);
create table if not exists SklepKontoLoj (
  SklepId int not null,
  SklepKontoId int not null,
  SklepKontrId int null,
  TypKonta int null,
  Aktywne int null,
  Nazwa varchar(255) null,
  StanPocz decimal(18,4) null,
  Stan decimal(18,4) null,
  ZmianaStanu datetime null,
  Zmiana datetime null,
  KontoId int null,
  CentrKontoId int null,
  primary key (SklepId, SklepKontoId)
);
create table if not exists SklepKontrOpis (
  SklepId int not null,
  SklepKontrId int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepKontrId, Znaczenie)
);
create table if not exists SklepKthTypOs (
  SklepId int not null,
  SklepKontrId int not null,
  SklepTypOsId int not null,
  primary key (SklepId, SklepKontrId, SklepTypOsId)
);
create table if not exists SklepKontrSklep (
  SklepId int not null,
  SklepKontrId int not null,
  SklepMagId int null,
  NrSklepu int null,
  NrSeryjny varchar(255) null,
  Rola int null,
  PelnyImport int null,
  PotwEksport datetime null,
  OstImport datetime null,
  WymImport datetime null,
  OstEksport datetime null,
  DataBO datetime null,
  KolejnyWDniuBO int null,
  KodKraju varchar(255) null,
  OkrZamkniety datetime null,
  primary key (SklepId, SklepKontrId)
);
create table if not exists SklepGrupaAkcyzowa (
  SklepId int not null,
  SklepGrAkcId int not null,
  Kod varchar(255) null,
  CentrGrAkcId int null,
  primary key (SklepId, SklepGrAkcId)
);
create table if not exists SklepFormZgod (
  SklepId int not null,
  SklepTypOsId int not null,
  SklepZgId int not null,
  Kolejnosc int null,
  Wymagana int null,
  primary key (SklepId, SklepTypOsId, SklepZgId)
);
create table if not exists SklepTowStraty (
  SklepId int not null,
  SklepTowId int not null,
  IdxRodzStrat int not null,
  Odliczanie int null,
  NormaStrat decimal(18,4) null,
  primary key (SklepId, SklepTowId, IdxRodzStrat)
);
create table if not exists SklepTowOpak (
  SklepId int not null,
  SklepTowId int not null,
  Znaczenie int not null,
  Kolejnosc int not null,
  SklepOpakId int null,
  Opcja1 int null,
  Opcja2 int null,
  Opcja3 int null,
  Przelicznik decimal(18,4) null,
  MinIlosc decimal(18,4) null,
  MaxIlosc decimal(18,4) null,
  primary key (SklepId, SklepTowId, Znaczenie, Kolejnosc)
);
create table if not exists SklepTowParWiseBase (
  SklepId int not null,
  SklepTowId int not null,
  ParId int not null,
  Tekst varchar(255) null,
  SklepZasobId int null,
  primary key (SklepId, SklepTowId, ParId)
);
create table if not exists SklepTowZdjecia (
  SklepId int not null,
  SklepTowId int not null,
  Kolejnosc int not null,
  SklepZasobId int null,
  primary key (SklepId, SklepTowId, Kolejnosc)
);
create table if not exists SklepTowZamiennik (
  SklepId int not null,
  SklepTowId int not null,
  SklepZmId int null,
  primary key (SklepId, SklepTowId)
);
create table if not exists SklepFormaPlatnPos7 (
  SklepId int not null,
  SklepFormaId int not null,
  Nazwa varchar(255) null,
  Typ int null,
  Reszta int null,
  Autoryzacja int null,
  SerwisPlatniczy varchar(255) null,
  Aktywny int null,
  Zmiana datetime null,
  FormaId int null,
  Kolejnosc int null,
  KSeFFormaId int null,
  primary key (SklepId, SklepFormaId)
);
create table if not exists SklepFraza (
  SklepId int not null,
  SklepFrazaId int not null,
  FrazaId int null,
  Tekst varchar(255) null,
  Typ int null,
  PoziomCen int null,
  Aktywny int null,
  Zmiana datetime null,
  primary key (SklepId, SklepFrazaId)
);
create table if not exists SklepGrupaPromocji (
  SklepId int not null,
  SklepGrupaId int not null,
  Typ int null,
  Nazwa varchar(255) null,
  Opis varchar(255) null,
  Aktywna int null,
  GrupaId int null,
  Zmiana datetime null,
  primary key (SklepId, SklepGrupaId)
);
create table if not exists SklepRegulaTowar (
  SklepId int not null,
  SklepRegulaId int not null,
  SklepTowId int not null,
  Znaczenie int not null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  Parametr int null,
  primary key (SklepId, SklepRegulaId, SklepTowId, Znaczenie)
);
create table if not exists SklepRegulaParam (
  SklepId int not null,
  SklepRegulaId int not null,
  Znaczenie int not null,
  Param1 int null,
  Param2 varchar(255) null,
  primary key (SklepId, SklepRegulaId, Znaczenie)
);
create table if not exists SklepRegulaTekst (
  SklepId int not null,
  SklepRegulaId int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepRegulaId, Znaczenie)
);
create table if not exists SklepMagazyn (
  SklepId int not null,
  SklepMagId int not null,
  Numer int null,
  Nazwa varchar(255) null,
  primary key (SklepId, SklepMagId)
);
create table if not exists SklepBank (
  SklepId int not null,
  SklepBankId int not null,
  BankId int null,
  Nazwa varchar(100) null,
  Kod varchar(20) null,
  Zmiana datetime null,
  primary key (SklepId, SklepBankId)
);
create table if not exists SklepDefinicjaKodu (
  SklepId int not null,
  SklepDKId int not null,
  DKId int null,
  Nazwa varchar(60) null,
  Zmiana datetime null,
  primary key (SklepId, SklepDKId)
);
create table if not exists SklepArtykul (
  SklepId int not null,
  SklepArtId int not null,
  Nazwa varchar(100) null,
  GlownyTowId int null,
  CentrArtId int null,
  Zmiana datetime null,
  primary key (SklepId, SklepArtId)
);
-- dokumenty, paragony, partie i dni rozliczeniowe sklepów; konta bankowe dokumentów; hurtownia danych konsoli
create table if not exists SklepPozDok (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  NrPozycji int null,
  SklepTowId int null,
  TypPoz int null,
  IloscPlus decimal(18,4) null,
  IloscMinus decimal(18,4) null,
  PoziomCen int null,
  Metoda int null,
  CenaDomyslna decimal(18,4) null,
  CenaPrzedRab decimal(18,4) null,
  RabatProc decimal(18,4) null,
  CenaPoRab decimal(18,4) null,
  Wartosc decimal(18,4) null,
  CenaDet decimal(18,4) null,
  CenaMag decimal(18,4) null,
  Stawka int null,
  TypTowaru int null,
  IleWZgrzewce decimal(18,4) null,
  StawkaDod int null,
  Netto decimal(18,4) null,
  Podatek decimal(18,4) null,
  primary key (SklepId, SklepDokId, Kolejnosc)
);
create table if not exists SklepPartia (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  TypPartii int null,
  SklepTowId int null,
  Pozostalo decimal(18,4) null,
  Cecha1 varchar(255) null,
  Cecha2 varchar(255) null,
  DataWazn datetime null,
  primary key (SklepId, SklepDokId, Kolejnosc)
);
create table if not exists SklepRozlPartii (
  SklepId int not null,
  RozSklepDokId int not null,
  RozKolejnosc int not null,
  PrtSklepDokId int not null,
  PrtKolejnosc int not null,
  Rozliczenie decimal(18,4) null,
  primary key (SklepId, RozSklepDokId, RozKolejnosc, PrtSklepDokId, PrtKolejnosc)
);
create table if not exists SklepTekstPoz (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepDokId, Kolejnosc, Znaczenie)
);
create table if not exists SklepPozAkcyza (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  SklepGrAkcId int not null,
  Wartosc decimal(18,4) null,
  primary key (SklepId, SklepDokId, Kolejnosc, SklepGrAkcId)
);
create table if not exists SklepRegulaPozDok (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  SklepRegulaId int not null,
  Typ int not null,
  CentrRegulaId int null,
  Wartosc decimal(18,4) null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepDokId, Kolejnosc, SklepRegulaId, Typ)
);
create table if not exists SklepRegulaPozDokSzczeg (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  SklepRegulaId int not null,
  Typ int not null,
  KolejnoscRegulaDok int not null,
  CentrRegulaId int null,
  Wartosc1 decimal(18,4) null,
  Wartosc2 decimal(18,4) null,
  Wartosc3 decimal(18,4) null,
  Wartosc4 decimal(18,4) null,
  Tekst varchar(255) null,
  Opcja1 int null,
  Opcja2 int null,
  primary key (SklepId, SklepDokId, Kolejnosc, SklepRegulaId, Typ, KolejnoscRegulaDok)
);
create table if not exists SklepRozbicieDok (
  SklepId int not null,
  SklepDokId int not null,
  Stawka int not null,
  Netto decimal(18,4) null,
  Podatek decimal(18,4) null,
  NettoDet decimal(18,4) null,
  PodatekDet decimal(18,4) null,
  NettoMag decimal(18,4) null,
  PodatekMag decimal(18,4) null,
  primary key (SklepId, SklepDokId, Stawka)
);
create table if not exists SklepRozbicieDodDok (
  SklepId int not null,
  SklepDokId int not null,
  Znaczenie int not null,
  Stawka int not null,
  Netto decimal(18,4) null,
  Podatek decimal(18,4) null,
  NettoDet decimal(18,4) null,
  PodatekDet decimal(18,4) null,
  NettoMag decimal(18,4) null,
  PodatekMag decimal(18,4) null,
  primary key (SklepId, SklepDokId, Znaczenie, Stawka)
);
create table if not exists SklepZaleznosc (
  SklepId int null,
  SklepDokId int null,
  PoprzedniSklepId int null,
  PoprzedniSklepDokId int null
);
create table if not exists SklepDokPunkty (
  SklepId int not null,
  SklepDokId int not null,
  Typ int not null,
  Gdzie int not null,
  Kiedy datetime null,
  Kwota decimal(18,4) null,
  primary key (SklepId, SklepDokId, Typ, Gdzie)
);
create table if not exists SklepDokWaluta (
  SklepId int not null,
  SklepDokId int not null,
  SklepWalId int not null,
  WalKwota decimal(18,4) null,
  DokKwota decimal(18,4) null,
  Kurs decimal(18,4) null,
  WalNetto decimal(18,4) null,
  WalPodatek decimal(18,4) null,
  WalNettoDet decimal(18,4) null,
  WalPodatekDet decimal(18,4) null,
  primary key (SklepId, SklepDokId, SklepWalId)
);
create table if not exists SklepRozlicza (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null,
  RozliczanySklepId int null,
  RozliczanySklepDokId int null,
  Rozliczenie decimal(18,4) null,
  RozliczeniePodatku decimal(18,4) null,
  DodRozliczenie decimal(18,4) null,
  primary key (SklepId, SklepDokId, Kolejnosc)
);
create table if not exists SklepRegulaDok (
  SklepId int not null,
  SklepDokId int not null,
  SklepRegulaId int not null,
  CentrRegulaId int null,
  Wartosc decimal(18,4) null,
  Tekst varchar(255) null,
  Kolejnosc int null,
  TypReguly int null,
  Opcja int null,
  Opcja2 int null,
  KontoId int null,
  SklepKontoId int null,
  Wartosc2 decimal(18,4) null,
  Wartosc3 decimal(18,4) null,
  primary key (SklepId, SklepDokId, SklepRegulaId)
);
create table if not exists SklepRegulaDokSzczeg (
  SklepId int not null,
  SklepDokId int not null,
  SklepRegulaId int not null,
  Kolejnosc int not null,
  Znaczenie int not null,
  Param1 int null,
  Param2 decimal(18,4) null,
  Param3 varchar(255) null,
  primary key (SklepId, SklepDokId, SklepRegulaId, Kolejnosc, Znaczenie)
);
create table if not exists SklepRegulaPar (
  SklepId int not null,
  SklepParId int not null,
  SklepRegulaId int not null,
  CentrRegulaId int null,
  Wartosc decimal(18,4) null,
  Tekst varchar(255) null,
  Kolejnosc int not null,
  TypReguly int null,
  Opcja int null,
  KontoId int null,
  SklepKontoId int null,
  Opcja2 int null,
  Wartosc2 decimal(18,4) null,
  Wartosc3 decimal(18,4) null,
  primary key (SklepId, SklepParId, SklepRegulaId, Kolejnosc)
);
create table if not exists SklepPozPar (
  SklepId int not null,
  SklepParId int not null,
  Kolejnosc int not null,
  SklepTowId int null,
  TypPozPar int null,
  Stawka int null,
  Ilosc decimal(18,4) null,
  RabatKwot decimal(18,4) null,
  WartoscBrutto decimal(18,4) null,
  GrupaGTU varchar(255) null,
  primary key (SklepId, SklepParId, Kolejnosc)
);
create table if not exists SklepPozParSzczeg (
  SklepId int not null,
  SklepParId int not null,
  Kolejnosc int not null,
  DodInfo varchar(255) null,
  primary key (SklepId, SklepParId, Kolejnosc)
);
create table if not exists SklepParagon (
  SklepId int not null,
  SklepParId int not null,
  SklepKasaId int null,
  DataCzas datetime null,
  TypPar int null,
  Kasjer varchar(255) null,
  CechyPar varchar(255) null,
  KodKarty varchar(255) null,
  Aktywny int null,
  IloscPoz int null,
  Brutto decimal(18,4) null,
  OpakZwr decimal(18,4) null,
  OpakWyd decimal(18,4) null,
  Rabat decimal(18,4) null,
  Gotowka decimal(18,4) null,
  Bony decimal(18,4) null,
  Czek decimal(18,4) null,
  Karta decimal(18,4) null,
  InneFPlat decimal(18,4) null,
  Zmiana datetime null,
  Waluty decimal(18,4) null,
  Przelew decimal(18,4) null,
  DodFPlat decimal(18,4) null,
  EksportFK int null,
  CentrEksportFK int null,
  SklepWalId int null,
  Kurs decimal(18,4) null,
  Nip varchar(255) null,
  GrupyGTU varchar(255) null,
  PodmiotPowiazany int null,
  primary key (SklepId, SklepParId)
);
create table if not exists SklepParPunkty (
  SklepId int not null,
  SklepParId int not null,
  Typ int not null,
  Gdzie int not null,
  Kiedy datetime null,
  Kwota decimal(18,4) null,
  primary key (SklepId, SklepParId, Typ, Gdzie)
);
create table if not exists SklepParBon (
  SklepId int not null,
  SklepDokId int null,
  Typ int null,
  Numer varchar(255) null,
  Kwota decimal(18,4) null,
  SklepParId int not null,
  Kolejnosc int not null,
  primary key (SklepId, SklepParId, Kolejnosc)
);
create table if not exists SklepParWaluta (
  SklepId int not null,
  SklepParId int not null,
  SklepWalId int not null,
  WalKwota decimal(18,4) null,
  Kurs decimal(18,4) null,
  ParKwota decimal(18,4) null,
  primary key (SklepId, SklepParId, SklepWalId)
);
create table if not exists SklepRegulaPozParSzczeg (
  SklepId int not null,
  SklepParId int not null,
  Kolejnosc int not null,
  SklepRegulaId int not null,
  Typ int not null,
  KolejnoscRegulaPar int not null,
  CentrRegulaId int null,
  Wartosc1 decimal(18,4) null,
  Wartosc2 decimal(18,4) null,
  Wartosc3 decimal(18,4) null,
  Wartosc4 decimal(18,4) null,
  Tekst varchar(255) null,
  Opcja1 int null,
  Opcja2 int null,
  primary key (SklepId, SklepParId, Kolejnosc, SklepRegulaId, Typ, KolejnoscRegulaPar)
);
create table if not exists SklepRegulaParSzczeg (
  SklepId int not null,
  SklepParId int not null,
  SklepRegulaId int not null,
  Kolejnosc int not null,
  Znaczenie int not null,
  Param1 int null,
  Param2 decimal(18,4) null,
  Param3 varchar(255) null,
  primary key (SklepId, SklepParId, SklepRegulaId, Kolejnosc, Znaczenie)
);
create table if not exists SklepSzczegPrtMag (
  SklepId int not null,
  SklepTowId int not null,
  PMId int not null,
  TypDanych int not null,
  Tekst varchar(255) null,
  primary key (SklepId, SklepTowId, PMId, TypDanych)
);
create table if not exists SklepStanPrtMag (
  SklepId int not null,
  Dzien datetime not null,
  SklepTowId int not null,
  PMId int not null,
  StanPrt decimal(18,4) null,
  primary key (SklepId, Dzien, SklepTowId, PMId)
);
create table if not exists StanPrtMag (
  Dzien datetime not null,
  TowId int not null,
  PMId int not null,
  StanPrt decimal(18,4) null,
  primary key (Dzien, TowId, PMId)
);
create table if not exists SklepDzienRozl (
  SklepId int not null,
  Dzien datetime not null,
  Status int null,
  Zmiana varchar(255) null,
  primary key (SklepId, Dzien)
);
create table if not exists SklepDzienRozlParam (
  SklepId int not null,
  Dzien datetime not null,
  Znaczenie int not null,
  Wartosc varchar(255) null,
  primary key (SklepId, Dzien, Znaczenie)
);
create table if not exists DokKontoBankowe (
  DokId int not null,
  Kolejnosc int not null default 1,
  KBId int null,
  Numer varchar(40) null,
  primary key (DokId, Kolejnosc)
);
create table if not exists SklepDokKontoBankowe (
  SklepId int not null,
  SklepDokId int not null,
  Kolejnosc int not null default 1,
  SklepKBId int null,
  Numer varchar(40) null,
  primary key (SklepId, SklepDokId, Kolejnosc)
);
create table if not exists DwTypDok (
  Id int not null auto_increment primary key,
  Kod varchar(40) not null,
  Nazwa varchar(100) null,
  Zmiana datetime null
);
create table if not exists DwDane (
  Id int not null auto_increment primary key,
  Kod varchar(40) not null,
  Nazwa varchar(100) null,
  Data datetime null,
  Zmiana datetime null
);
create table if not exists DwPowiazanie (
  DaneId int not null,
  TypDokId int not null,
  Ilosc decimal(18,4) null,
  Netto decimal(18,4) null,
  Brutto decimal(18,4) null,
  Zmiana datetime null,
  primary key (DaneId, TypDokId)
);
