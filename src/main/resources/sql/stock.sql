-- Towary, kody dodatkowe i stany magazynów/sklepów (TowarSalesQueries).
create table if not exists Towar (
  TowId int not null primary key,
  Kod varchar(20) not null,
  Nazwa varchar(100) not null,
  CenaEw decimal(18,4) null,
  CenaDet decimal(18,4) null,
  Stawka int null,
  index (Kod)
);
create table if not exists KodDod (
  TowId int not null,
  Kod varchar(20) not null,
  index (Kod)
);
create table if not exists Magazyn (
  MagId int not null primary key,
  Nazwa varchar(100) not null,
  Numer int null
);
create table if not exists Istw (
  TowId int not null,
  MagId int not null,
  StanMag decimal(18,4) not null,
  primary key (TowId, MagId)
);
create table if not exists Kontrahent (
  KontrId int not null primary key,
  Nazwa varchar(100) not null,
  Skrot varchar(40) null,
  Miasto varchar(40) null,
  Telefon varchar(40) null,
  Aktywny smallint not null
);
create table if not exists Sklep (
  SklepId int not null primary key,
  MagId int null,
  NrSklepu int null
);
create table if not exists SklepFlagi (
  SklepId int not null,
  TowId int not null,
  NarzCenaZak decimal(18,4) null,
  NarzCenaDet decimal(18,4) null,
  primary key (SklepId, TowId)
);
create table if not exists SklepTowar (
  SklepId int not null,
  SklepTowId int not null,
  TowId int not null,
  CenaEw decimal(18,4) null,
  CenaDet decimal(18,4) null,
  Stawka int null,
  primary key (SklepId, SklepTowId)
);
create table if not exists SklepIstw (
  SklepId int not null,
  SklepTowId int not null,
  StanMag decimal(18,4) not null,
  primary key (SklepId, SklepTowId)
);
