-- Baza PC-Market sklepu dla kas (CashRegisterService/DocumentService): liczniki dokumentów kas, zdarzenia kas
-- (monitoring, RCP) i kopie paragonów. Kasy i ich parametry (Kasa, KasPar): cloud.sql; słowniki i dokumenty: repl.sql.
create table if not exists LicznikDok (
  KasaId int not null,
  TypDok varchar(40) not null,
  Rodzaj int not null,
  Licznik int not null,
  primary key (KasaId, TypDok, Rodzaj)
);
-- Rodzaj: TypMonitoringu, OperacjaMonitoringu, ZmianaWartosci, Rcp; Dane: dane zdarzenia (JSON protokołu).
create table if not exists ZdarzenieKasy (
  ZdarzenieId int not null auto_increment primary key,
  KasaId int not null,
  Rodzaj varchar(30) not null,
  Czas datetime not null,
  Dane text null
);
-- Kopie paragonów kas; TypPar jak pl.com.galnolix.pos72db.ReceiptType (5 - otwarcie zmiany, 3 - wpłata, 4 - wypłata).
create table if not exists Paragon (
  ParId int not null auto_increment primary key,
  KasaId int not null,
  TypPar int null,
  Aktywny int null,
  Kasjer varchar(40) null,
  DataCzas datetime null,
  Brutto decimal(18,4) null,
  Gotowka decimal(18,4) null,
  Bony decimal(18,4) null,
  Czek decimal(18,4) null,
  Karta decimal(18,4) null,
  InneFPlat decimal(18,4) null,
  Waluty decimal(18,4) null,
  Przelew decimal(18,4) null,
  DodFPlat decimal(18,4) null,
  Rabat decimal(18,4) null,
  OpakZwr decimal(18,4) null,
  OpakWyd decimal(18,4) null,
  IloscPoz int null,
  CechyPar varchar(100) null,
  KodKarty varchar(40) null,
  Zmiana datetime null
);
-- Baza Konsoli: data ostatniego dokumentu danego rodzaju (np. mw) odebranego przez kasy sklepu o numerze NrSklepu.
create table if not exists SklepOstDok (
  NrSklepu int not null,
  Rodzaj varchar(20) not null,
  Data datetime null,
  primary key (NrSklepu, Rodzaj)
);
-- Asortymenty przydzielone do kas (Sprzedaz/DrukFiskPrzydzialAsortymentow = 1).
create table if not exists Przydzial (
  AsId int not null,
  KasaId int not null,
  primary key (AsId, KasaId)
);
-- Uprawnienia użytkowników: Rodzaj '9' kasjer, ':' nadzór, ';' serwis/menedżer; rodzaj 2000 - magazyn w Jest.
create table if not exists Uprawnienie (
  UzId int not null,
  Rodzaj varchar(5) not null,
  Jest int null,
  primary key (UzId, Rodzaj)
);
create table if not exists Miasto (
  MId int not null auto_increment primary key,
  Nazwa varchar(60) null,
  Domyslne int null,
  Aktywny int null,
  Zmiana datetime null
);
create table if not exists Ulica (
  UlId int not null auto_increment primary key,
  MId int null,
  Nazwa varchar(60) null,
  Aktywny int null,
  Zmiana datetime null
);
create table if not exists Lotnisko (
  LotnId int not null primary key,
  Aktywny int null,
  Zmiana datetime null,
  Kod varchar(10) null,
  DutyFree int null,
  Nazwa varchar(100) null,
  Kraj varchar(60) null
);
-- Zestawy gastronomiczne: składniki zestawu (towar TowIdWzorca) i towary do wyboru w składniku.
create table if not exists SkladnikWzorca (
  SkWzId int not null auto_increment primary key,
  TowIdWzorca int not null,
  Kolejnosc int null,
  Nazwa varchar(60) null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  Obowiazkowy int null,
  Aktywny int null,
  WyborWielu int null,
  Zmiana datetime null
);
create table if not exists TowarSkladnika (
  SkWzId int not null,
  TowId int not null,
  Kolejnosc int null,
  Domyslny int null,
  Cena decimal(18,4) null,
  Ilosc decimal(18,4) null,
  primary key (SkWzId, TowId)
);
create table if not exists ZestawGastroTowar (
  ZestawGastroId int not null,
  TowId int not null,
  Kolejny int not null,
  KolejnyTowar int not null,
  Ilosc decimal(18,4) null,
  Cena decimal(18,4) null,
  primary key (ZestawGastroId, Kolejny, KolejnyTowar)
);
create table if not exists KthTypOs (
  KontrId int not null,
  TypOsId int not null,
  primary key (KontrId, TypOsId)
);
create table if not exists LiniaLotnicza (
  LiniaId int not null primary key,
  Aktywny int null,
  Zmiana datetime null,
  Kod varchar(10) null,
  Nazwa varchar(100) null
);
-- Osoby (kierowcy) kontrahentów.
create table if not exists Osoba (
  KontrId int not null,
  Nazwisko varchar(60) not null,
  primary key (KontrId, Nazwisko)
);
-- Historia danych kontrahentów (readHistoriaKontrahentaByTimePaczka, CustomerHistory).
create table if not exists HistoriaKontrahenta (
  HKId int not null auto_increment primary key,
  KontrId int null,
  Nazwa varchar(100) null,
  Imie varchar(40) null,
  Nazwisko varchar(60) null,
  Ulica varchar(60) null,
  NrDomu varchar(10) null,
  NrLokalu varchar(10) null,
  Kod varchar(10) null,
  Poczta varchar(40) null,
  Miasto varchar(40) null,
  Gmina varchar(40) null,
  Powiat varchar(40) null,
  Wojewodztwo varchar(40) null,
  KodKraju varchar(5) null,
  NazwaKraju varchar(60) null,
  EMail varchar(60) null,
  Telefon varchar(40) null,
  Fax varchar(40) null,
  Bank varchar(60) null,
  Konto varchar(40) null,
  NIP varchar(20) null,
  NumerBDO varchar(20) null,
  NumerEORI varchar(20) null,
  GLN varchar(20) null,
  RodzajPodmiotu int null,
  WazneOd datetime null,
  Zmiana datetime null
);
-- Dokumenty kas (PosDocumentWriter): teksty pozycji (Znaczenie 0 - komentarz) i bony dokumentu.
create table if not exists TekstPoz (
  DokId int not null,
  Kolejnosc int not null,
  Znaczenie int not null,
  Tekst varchar(255) null,
  primary key (DokId, Kolejnosc, Znaczenie)
);
create table if not exists DokBon (
  DokId int not null,
  KolejnoscBonu int not null,
  KodBonu varchar(60) null,
  NazwaSerwisu varchar(60) null,
  IdTransakcji varchar(60) null,
  TypBonu int null,
  WartoscBonu decimal(18,4) null,
  CzasTransakcji datetime null,
  WalId int null,
  FormPlatnId int null,
  primary key (DokId, KolejnoscBonu)
);
-- Partie towarów z kas (LotQueries): Pozostalo - ilość partii do rozliczenia; RozPrtMag: Znaczenie 1 przychód, 2 rozchód.
create table if not exists PrtMag (
  TowId int not null,
  PMId int not null,
  MagId int not null,
  Status int null,
  Data datetime null,
  NrDostawy varchar(40) null,
  NrPartii varchar(40) null,
  DataWazn datetime null,
  CenaZak decimal(18,4) null,
  Dostarczono decimal(18,4) null,
  Pozostalo decimal(18,4) null,
  Zmiana datetime not null default current_timestamp,
  primary key (TowId, PMId)
);
create table if not exists RozPrtMag (
  TowId int not null,
  PMId int not null,
  Znaczenie int not null,
  DokId int not null,
  Kolejnosc int not null,
  IloscPrt decimal(18,4) null,
  Dzien datetime null,
  primary key (TowId, PMId, Znaczenie, DokId, Kolejnosc)
);
-- Kopie paragonów kas z pozycjami (ParagonWithLines): pozycje, zapłaty formami płatności kasy, punkty i reguły
-- lojalnościowe paragonu z pozycjami, których dotyczą; reguły lojalnościowe dokumentów (RegulaDok).
create table if not exists PozPar (
  ParId int not null,
  Kolejnosc int not null,
  TowId int null,
  TypPozPar int null,
  Stawka int null,
  Ilosc decimal(18,4) null,
  RabatKwot decimal(18,4) null,
  WartoscBrutto decimal(18,4) null,
  primary key (ParId, Kolejnosc)
);
create table if not exists ParPlatn (
  ParId int not null,
  FormaId int not null,
  Kwota decimal(18,4) null,
  Reszta decimal(18,4) null,
  Saldo decimal(18,4) null,
  primary key (ParId, FormaId)
);
create table if not exists ParPunkty (
  ParId int not null,
  Typ int not null,
  Gdzie int not null,
  Kiedy datetime null,
  Kwota decimal(18,4) null,
  primary key (ParId, Typ, Gdzie)
);
create table if not exists RegulaPar (
  ParId int not null,
  RegulaId int not null,
  Kolejnosc int not null,
  Wartosc decimal(18,4) null,
  Tekst varchar(255) null,
  TypReguly int null,
  KontoId int null,
  primary key (ParId, RegulaId, Kolejnosc)
);
create table if not exists RegulaPozParSzczeg (
  ParId int not null,
  Kolejnosc int not null,
  RegulaId int not null,
  Typ int not null,
  KolejnoscRegulaPar int not null,
  Wartosc1 decimal(18,4) null,
  Wartosc2 decimal(18,4) null,
  Wartosc3 decimal(18,4) null,
  Wartosc4 decimal(18,4) null,
  Tekst varchar(255) null,
  Opcja1 int null,
  Opcja2 int null,
  primary key (ParId, Kolejnosc, RegulaId, Typ, KolejnoscRegulaPar)
);
create table if not exists RegulaDok (
  DokId int not null,
  RegulaId int not null,
  Kolejnosc int not null,
  Wartosc decimal(18,4) null,
  Tekst varchar(255) null,
  TypReguly int null,
  KontoId int null,
  primary key (DokId, RegulaId, Kolejnosc)
);
