-- Parametry Pc-Market (ConfigReader); grupy "_..." (_Serial, _ModulyDod) to parametry serializacji,
-- z ktorych SerialInfoReader czyta licencje modulow (RestApiWykazy, SprawdzarkiCen).
create table if not exists Konfig (
  ParGrupa varchar(50) not null,
  ParNazwa varchar(50) not null,
  ParWartosc varchar(255) null,
  Zmiana datetime null,
  primary key (ParGrupa, ParNazwa)
);
