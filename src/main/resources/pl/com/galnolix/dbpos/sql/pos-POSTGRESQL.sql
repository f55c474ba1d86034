create table Konfig (
  ParGrupa varchar(40) not null,
  ParNazwa varchar(60) not null,
  ParWartosc varchar(255),
  primary key (ParGrupa, ParNazwa)
);
create table Kasa (
  KasaId int not null primary key,
  Nazwa varchar(40) not null,
  NrKasy int not null
);
create table Kasjer (
  KasjerId int not null primary key,
  Nazwa varchar(60) not null,
  Haslo varchar(40),
  Aktywny smallint not null default 1
);
create table Waluta (
  WalId int not null primary key,
  Symbol varchar(5) not null,
  Kurs numeric(15,4) not null default 1
);
create table Towar (
  TowId int not null primary key,
  Nazwa varchar(80) not null,
  Kod varchar(20),
  Jm varchar(10),
  CenaDet numeric(15,4) not null default 0,
  Stawka numeric(5,2) not null default 23,
  Aktywny smallint not null default 1,
  Zmiana timestamp
);
create table Dok (
  DokId int not null primary key,
  KasaId int not null,
  KasjerId int,
  Data timestamp not null,
  NrDok varchar(30),
  Netto numeric(15,4) not null default 0,
  Podatek numeric(15,4) not null default 0,
  Wartosc numeric(15,4) not null default 0,
  Status smallint not null default 0
);
create table PozDok (
  DokId int not null,
  Kolejnosc int not null,
  TowId int not null,
  Ilosc numeric(15,4) not null,
  Cena numeric(15,4) not null,
  Wartosc numeric(15,4) not null,
  primary key (DokId, Kolejnosc)
);
create table Platnosc (
  DokId int not null,
  Kolejnosc int not null,
  Forma varchar(20) not null,
  WalId int,
  Kwota numeric(15,4) not null,
  primary key (DokId, Kolejnosc)
);
