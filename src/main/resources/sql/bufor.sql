-- Tabele towarów czytane przez bufor towarów i kontrahentów (CustomerProductBuffer2, [Application] CustomerProductBuffer=1).
-- Opakowania towaru (ProductPackaging).
create table if not exists TowOpak (
  TowId int not null,
  Znaczenie int not null,
  Kolejnosc int not null,
  OpakId int null,
  Opcja1 int null,
  Opcja2 int null,
  Opcja3 int null,
  Przelicznik decimal(18,4) null,
  MinIlosc decimal(18,4) null,
  MaxIlosc decimal(18,4) null,
  primary key (TowId, Znaczenie, Kolejnosc)
);
-- Ceny i stawki towaru w krajach.
create table if not exists TowKraj (
  TowId int not null,
  KrajId int not null,
  Stawka int null,
  CenaZak decimal(18,4) null,
  CenaDet decimal(18,4) null,
  CenaHurt decimal(18,4) null,
  CenaNoc decimal(18,4) null,
  CenaDod decimal(18,4) null,
  Zmiana datetime null,
  primary key (TowId, KrajId)
);
-- Parametry liczbowe towaru (ProductIntParam): Znaczenie 16 - waga z opakowania, 17 - ilość z karty towaru.
create table if not exists TowIntParam (
  TowId int not null,
  Znaczenie int not null,
  Param int null,
  primary key (TowId, Znaczenie)
);
