-- Baza administracyjna CMarket ([CloudAdminDb]): konta (bazy danych klientów), ich kasy i historia kas,
-- silniki baz (Rdbms), serwery SCS i PCL, parametry serializacji, subskrypcje (limit kas, stan usługi).
-- Sam schemat: konta, subskrypcje i parametry wpisuje dostawca (testy wpisują własne).
-- Baza konta (PC-Market) to <Rdbms.Url>/<BazyDanych.Nazwa> (kasy) albo <Rdbms.Url>/<BazyDanych.NrSeryjny> (replikacja, REST API),
-- użytkownik i hasło jak nazwa bazy.
create table if not exists BazyDanych (
  DbId int not null auto_increment primary key,
  TaskAgent int null,
  NrSeryjny varchar(50) null,
  HasloScs varchar(255) null,
  RdbmsId int null,
  ZmianaSerial datetime null,
  Aktywny int not null default 1,
  Aktywowany datetime null,
  ScsId int null,
  AppsId int null,
  Nazwa varchar(100) null,
  KlientId int null,
  PclsId int null
);

-- Kasy kont (KasaId, NrUrzadzenia, DbId, Zarejestrowana, IdUrzadzenia, NumerUnikatowyEcr, DbKasaId, Status,
-- OstArchiwum, OstKomunikacja, TypAplikacji, NrWersji, NipDealera): tabela Kasy z repl.sql.
-- Status: 0 - wyrejestrowana, 1 - zarejestrowana, 2 - uruchomiona wymiana danych (zajmuje miejsce w limicie).

-- Operacja: 0 - rejestracja, 1 - wyrejestrowanie, 2 - start wymiany danych.
create table if not exists KasyHistoria (
  KhId int not null auto_increment primary key,
  Data datetime null,
  Operacja int null,
  DbId int null,
  KasaId int null,
  NrUrzadzenia varchar(50) null,
  IdUrzadzenia varchar(100) null,
  NumerUnikatowyEcr varchar(100) null,
  DbKasaId int null
);

-- Typ: 1 - MariaDB, 2 - MS SQL (jTDS); Url: host[:port] serwera.
create table if not exists Rdbms (
  RdbmsId int not null primary key,
  Nazwa varchar(100) null,
  Url varchar(255) null,
  Typ int null
);

create table if not exists Scserwery (
  ScsId int not null primary key,
  Nazwa varchar(100) null,
  Url varchar(255) null,
  Domyslny int null,
  Url2 varchar(255) null
);

create table if not exists Pclserwery (
  PclsId int not null primary key,
  Nazwa varchar(100) null,
  Url varchar(255) null,
  Domyslny int null
);

-- Parametry serializacji konta (np. ModulyDod/IloscKasPos7, NipDealera).
create table if not exists SerialParam (
  DbId int not null,
  Grupa varchar(50) not null,
  Nazwa varchar(50) not null,
  Wartosc varchar(255) null,
  CzyChroniony int not null default 0,
  primary key (DbId, Grupa, Nazwa)
);

-- Stan: 1 - aktywna, 2 - testowa; StanUslugi: 1 - włączona, 2 - postojowa; IloscKas - limit kas konta.
create table if not exists Subskrypcje (
  SubId int not null auto_increment primary key,
  DbId int not null,
  Stan int not null,
  IloscKas int not null,
  StanUslugi int not null,
  DataUpgrade datetime not null
);

create table if not exists Uzytkownicy (
  UzId int not null primary key
);

-- Baza PC-Market konta: kasy (Kasa) i parametry kas (KasPar), które zakłada i zmienia rejestracja kasy CMarket.
create table if not exists Kasa (
  KasaId int not null auto_increment primary key,
  MagId int null,
  Numer int not null,
  Nazwa varchar(100) null,
  Rodzaj int null,
  Typ varchar(50) null,
  Aktywny int not null default 1,
  Stanowisko varchar(100) null,
  NrUnikatowy varchar(100) null
);

create table if not exists KasPar (
  KasaId int not null,
  ParNazwa varchar(60) not null,
  ParWartosc varchar(255) null,
  primary key (KasaId, ParNazwa)
);
