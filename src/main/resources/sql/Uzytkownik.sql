-- Uzytkownicy Pc-Market: logowanie do REST API (LookupHelper: Identyfikator i Haslo).
create table if not exists Uzytkownik (
  UzId int not null primary key,
  Identyfikator varchar(50) not null,
  Haslo varchar(50) null,
  Nazwisko varchar(60) null,
  Aktywny int null,
  NrKasjera int null,
  Rola int null,
  KodKasjera varchar(20) null,
  NrSzuflady int null,
  MobilnyMagazynier int null,
  Zmiana datetime null,
  index (Identyfikator)
);
