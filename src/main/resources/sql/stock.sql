-- Towary, kody dodatkowe i stany magazynów/sklepów (TowarSalesQueries).
create table if not exists Towar (
  TowId int not null primary key,
  Kod varchar(20) not null,
  Nazwa varchar(100) not null,
  CenaEw decimal(18,4) null,
  CenaDet decimal(18,4) null,
  Stawka int null,
  CenaHurt decimal(18,4) null,
  CenaNoc decimal(18,4) null,
  CenaDod decimal(18,4) null,
  CenaOtwarta smallint null,
  CKU varchar(40) null,
  CentrTowId int null,
  AsId int null,
  JMId int null,
  KatId int null,
  ArtId int null,
  Zmiana datetime null,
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
  StanMin decimal(18,4) null,
  StanMax decimal(18,4) null,
  CenaMag decimal(18,4) null,
  primary key (TowId, MagId)
);
create table if not exists Kontrahent (
  KontrId int not null primary key,
  Nazwa varchar(100) not null,
  Skrot varchar(40) null,
  Miasto varchar(40) null,
  Telefon varchar(40) null,
  Aktywny smallint not null,
  Nip varchar(20) null,
  KodKarty varchar(40) null,
  Dostawca smallint null,
  Staly smallint null,
  Osoba smallint null,
  KontrKrajId int null,
  Zmiana datetime null
);
create table if not exists Sklep (
  SklepId int not null primary key,
  MagId int null,
  NrSklepu int null,
  NrSeryjny varchar(50) null,
  Rola int null,
  GrupaId int null,
  PelnyImport smallint null,
  OstImport datetime null,
  WymImport datetime null,
  OstEksport datetime null,
  PotwEksport datetime null,
  DataBO datetime null,
  KolejnyWDniuBO int null,
  OkrZamkniety datetime null
);
create table if not exists SklepFlagi (
  SklepId int not null,
  TowId int not null,
  NarzCenaZak decimal(18,4) null,
  NarzCenaDet decimal(18,4) null,
  BlokDostawcow smallint null,
  BlokCenyZak smallint null,
  BlokCenSp smallint null,
  BlokZmian smallint null,
  NarzCenaHurt decimal(18,4) null,
  NarzCenaNoc decimal(18,4) null,
  NarzCenaDod decimal(18,4) null,
  NarzCenaOtwarta smallint null,
  Aktywny smallint null,
  ZmianaIstotna datetime null,
  ZmianaTylkoCen datetime null,
  Zmiana datetime null,
  primary key (SklepId, TowId)
);
create table if not exists SklepTowar (
  SklepId int not null,
  SklepTowId int not null,
  TowId int not null,
  CenaEw decimal(18,4) null,
  CenaDet decimal(18,4) null,
  Stawka int null,
  CentrTowId int null,
  CKU varchar(40) null,
  Zmiana datetime null,
  primary key (SklepId, SklepTowId)
);
create table if not exists SklepIstw (
  SklepId int not null,
  SklepTowId int not null,
  StanMag decimal(18,4) not null,
  StanMin decimal(18,4) null,
  primary key (SklepId, SklepTowId)
);
