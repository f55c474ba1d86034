insert into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('Baza', 'Demo', '1');
insert into Kasa (KasaId, Nazwa, NrKasy) values (1, 'Kasa 1', 1);
insert into Kasjer (KasjerId, Nazwa, Haslo, Aktywny) values (1, 'Kasjer demo', '1', 1);
insert into Waluta (WalId, Symbol, Kurs) values (1, 'PLN', 1);
insert into Towar (TowId, Nazwa, Kod, Jm, CenaDet, Stawka, Aktywny) values (1, 'Chleb', '5900000000017', 'szt', 4.50, 5, 1);
insert into Towar (TowId, Nazwa, Kod, Jm, CenaDet, Stawka, Aktywny) values (2, 'Mleko 2%', '5900000000024', 'szt', 3.99, 5, 1);
insert into Towar (TowId, Nazwa, Kod, Jm, CenaDet, Stawka, Aktywny) values (3, 'Woda mineralna', '5900000000031', 'szt', 2.20, 23, 1);
