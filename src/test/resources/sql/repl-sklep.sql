-- Dane prób wysyłki ze sklepu do centrali (ReplicationUploadTest): centrala ze sklepem 1801 (podcentrala) i sklepem 1802,
-- wiersze 18000-18999. Najpierw usunięcie tego, co zapisały poprzednie próby (lustro sklepów czyści test: tabele z SklepId).
delete from Istw where TowId in (select TowId from Towar where Kod like '590180%' or Kod like '200180%');
delete from Towar where Kod like '590180%' or Kod like '200180%';
delete from Zasob where Tabela = 1052 and Id in (select AsId from Asort where Nazwa like '% 18');
delete from Asort where Nazwa like '% 18';
delete from KartaLoj where KontoId in (select KontoId from KontoLoj where KontrId between 18000 and 18999);
delete from KontoLoj where KontrId between 18000 and 18999;
delete from NrRej where KontrId between 18000 and 18999;
delete from KontrOpis where KontrId in (select KontrId from Kontrahent where Nip = '813-100-00-01');
delete from Kontrahent where Nip = '813-100-00-01';
delete from PozDok where DokId in (select DokId from SklepDok where SklepId between 18000 and 18999);
delete from Dok where DokId in (select DokId from SklepDok where SklepId between 18000 and 18999);
delete from DlugiZasobBin where ZasobId in (select ZasobId from DlugiZasob where GUID like 'guid-18-%');
delete from DlugiZasobTxt where ZasobId in (select ZasobId from DlugiZasob where GUID like 'guid-18-%');
delete from DlugiZasob where GUID like 'guid-18-%';
delete from DwTypDok where Kod like 'DW18-%';
delete from DwPowiazanie where DaneId in (select Id from DwDane where Kod like 'DW18-%');
delete from DwDane where Kod like 'DW18-%';
delete from Konfig where ParNazwa like 'Sklep\_180%' or ParNazwa like 'JPcmRepl\_180%';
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
 (18001, '5901800000014', 'Jogurt naturalny', 1.50, 2.49, 5, 0, '', 18001, '2026-11-03 10:00:00');
delete from Waluta where WalId between 18000 and 18999;
insert into Waluta (WalId, Kod, Nazwa, Kurs, Znaczenie, Aktywny) values (18001, 'CZK', 'Korona czeska', 0.1700, 3, 1);
replace into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('Centrala', 'PowiazaniaKthWReplu', '2'), ('Centrala', 'PowiazaniaTowWReplu', '2');
delete from KontrOpis where KontrId between 18000 and 18999;
insert into KontrOpis (KontrId, Znaczenie, Tekst) values (18012, 227, 'MM-18-01');
insert into SklepTowar (SklepId, SklepTowId, TowId, Nazwa, CenaDet, Stawka, CKU) values (18011, 1, 18001, 'Jogurt naturalny', 2.49, 5, '18001');
insert into SklepKontr (SklepId, SklepKontrId, KontrId, Nazwa) values (18011, 2, 18021, 'Anna Nowak');
