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
  Int1 int null,
  Int2 int null,
  Int3 int null,
  Int4 int null,
  Aktywny smallint null,
  CentrRegulaId int null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists RegulaTowar (
  RegulaId int not null,
  TowId int not null,
  Znaczenie int not null,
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
  Stan decimal(18,4) null,
  Aktywne smallint null,
  ZmianaStanu datetime null,
  Zmiana datetime not null default current_timestamp
);
create table if not exists KartaLoj (
  KartaId int not null auto_increment primary key,
  KontoId int not null,
  KodKarty varchar(40) null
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
  primary key (KontrId, NrFormat)
);
create table if not exists NrRejKarta (
  KontrId int not null,
  NrFormat varchar(20) not null,
  KodKarty varchar(40) not null,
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
  Kwota1 decimal(18,4) null,
  Kwota2 decimal(18,4) null,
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
  ZasobId int not null primary key,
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
