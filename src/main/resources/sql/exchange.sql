-- awaryjna wymiana danych (ExchangeApp): kasa, która zapisała dokument (dokumenty kasy nie wracają do niej w pliku odpowiedzi)
create table if not exists DokKasa (
  DokId int not null,
  KasaId int not null,
  primary key (DokId, KasaId)
);
