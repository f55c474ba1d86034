-- Uzytkownicy Pc-Market: logowanie do REST API (LookupHelper: Identyfikator i Haslo).
create table if not exists Uzytkownik (
  UzId int not null primary key,
  Identyfikator varchar(50) not null,
  Haslo varchar(50) null,
  index (Identyfikator)
);
