-- Dane prób wysyłki ze sklepu do centrali (ReplicationUploadTest): centrala ze sklepem 1801, wiersze 18000-18999.
delete from Magazyn where MagId between 18000 and 18999;
insert into Magazyn (MagId, Nazwa, Numer) values (18001, 'Magazyn centrali 18', 1), (18002, 'Sklep Rzeszów', 2), (18003, 'Sklep Łańcut', 3);
delete from Kontrahent where KontrId between 18000 and 18999;
insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Aktywny, Nip, KodKarty, Dostawca, Staly, Osoba, Zmiana) values
 (18011, 'Sklep Rzeszów', 'Rzeszów', 'Rzeszów', 1, null, '', 0, 3, 0, '2026-11-01 08:00:00'),
 (18012, 'Sklep Łańcut', 'Łańcut', 'Łańcut', 1, null, '', 0, 3, 0, '2026-11-01 08:00:00'),
 (18021, 'Anna Nowak', 'Nowak', 'Rzeszów', 1, null, 'K18021', 0, 3, 1, '2026-11-02 09:00:00'),
 (18022, 'Hurtownia Wschód', 'Wschód', 'Łańcut', 1, '8130000000', '', 1, 0, 0, '2026-11-02 09:00:00');
delete from Sklep where SklepId between 18000 and 18999;
insert into Sklep (SklepId, MagId, NrSklepu, NrSeryjny, Rola, PelnyImport) values (18011, 18002, 1801, 'SKL-18-01', 1, 0), (18012, 18003, 1802, 'SKL-18-02', 1, 1);
delete from Uzytkownik where UzId between 18000 and 18999;
insert into Uzytkownik (UzId, Identyfikator, Haslo) values (18001, 'admin18', 'x');
insert ignore into Wersja_7_2 (Upgrade, Status) values (117, 1);
delete from Towar where TowId between 18000 and 18999;
insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka, CenaOtwarta, CKU, CentrTowId, Zmiana) values
 (18001, '5901800000014', 'Jogurt naturalny', 1.50, 2.49, 5, 0, '18001', 18001, '2026-11-03 10:00:00');
delete from Waluta where WalId between 18000 and 18999;
insert into Waluta (WalId, Kod, Nazwa, Kurs, Znaczenie, Aktywny) values (18001, 'CZK', 'Korona czeska', 0.1700, 3, 1);
replace into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('Centrala', 'PowiazaniaKthWReplu', '2'), ('Centrala', 'PowiazaniaTowWReplu', '2');
delete from KontoLoj where KontoId between 18000 and 18999;
delete from KartaLoj where KartaId between 18000 and 18999;
delete from KontrOpis where KontrId between 18000 and 18999;
insert into KontrOpis (KontrId, Znaczenie, Tekst) values (18012, 227, 'MM-18-01');
