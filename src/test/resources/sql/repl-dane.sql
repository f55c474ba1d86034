-- Dane prób replikacji (ReplicationServiceTest): centrala z dwoma sklepami, wiersze o identyfikatorach 17000-17999.
delete from Magazyn where MagId between 17000 and 17999;
insert into Magazyn (MagId, Nazwa, Numer) values (17001, 'Magazyn centrali', 1), (17002, 'Sklep Kraków', 2), (17003, 'Sklep Tarnów', 3);
delete from Kontrahent where KontrId between 17000 and 17999;
insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Aktywny, Nip, KodKarty, Dostawca, Staly, Osoba, Zmiana) values
 (17011, 'Sklep Kraków', 'Kraków', 'Kraków', 1, null, '', 0, 3, 0, '2026-11-01 08:00:00'),
 (17012, 'Sklep Tarnów', 'Tarnów', 'Tarnów', 1, null, '', 0, 3, 0, '2026-11-01 08:00:00'),
 (17013, 'Magazyn centralny', 'MC', 'Kraków', 1, null, '', 0, 3, 0, '2026-11-01 08:00:00'),
 (17021, 'Jan Kowalski', 'Kowalski', 'Kraków', 1, null, 'K17021', 0, 3, 1, '2026-11-02 09:00:00'),
 (17022, 'Hurtownia Zbyt', 'Zbyt', 'Tarnów', 1, '8731000000', '', 1, 0, 0, '2026-11-02 09:00:00');
delete from Sklep where SklepId between 17000 and 17999;
insert into Sklep (SklepId, MagId, NrSklepu, NrSeryjny, Rola, PelnyImport) values
 (17011, 17002, 1701, 'SKL-17-01', 1, 1), (17012, 17003, 1702, 'SKL-17-02', 1, 1), (17013, 17001, 1700, 'MAG-17-00', 2, 0);
delete from Uzytkownik where UzId between 17000 and 17999;
insert into Uzytkownik (UzId, Identyfikator, Haslo) values (17001, 'admin17', 'x');
delete from Towar where TowId between 17000 and 17999;
insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka, CenaHurt, CenaOtwarta, CKU, CentrTowId, AsId, JMId, KatId, ArtId, Zmiana, ZmianaIstotna) values
 (17001, '5901700000011', 'Mleko 1l', 2.10, 3.49, 5, 3.10, 0, '17001', 17001, 17001, 17001, 17001, 17001, '2026-11-03 10:00:00', '2026-11-03 10:00:00'),
 (17002, '5901700000028', 'Chleb wiejski', 3.00, 5.99, 5, 5.00, 0, '17002', 17002, 17001, 17001, 17001, 17001, '2026-11-03 10:00:00', '2026-11-03 10:00:00'),
 (17003, '5901700000035', 'Masło 200g', 5.20, 7.99, 5, 7.00, 0, '17003', 17003, 17002, 17001, null, null, '2026-11-03 10:00:00', '2026-11-03 10:00:00');
delete from KodDod where TowId between 17000 and 17999;
insert into KodDod (TowId, Kod) values (17001, '2001700000012');
delete from Istw where TowId between 17000 and 17999;
insert into Istw (TowId, MagId, StanMag, StanMin, StanMax) values (17001, 17002, 10, 2, 50), (17002, 17002, 4, 1, 20), (17001, 17001, 100, 10, 500);
delete from SklepFlagi where SklepId between 17000 and 17999;
insert into SklepFlagi (SklepId, TowId, NarzCenaZak, NarzCenaDet, Aktywny, Zmiana, ZmianaIstotna) values
 (17011, 17001, 2.10, 3.49, 1, '2026-11-03 10:00:00', '2026-11-03 10:00:00'), (17011, 17002, 3.00, 5.99, 1, '2026-11-03 10:00:00', '2026-11-03 10:00:00'),
 (17013, 17001, 2.10, 3.49, 1, '2026-11-03 10:00:00', '2026-11-03 10:00:00');
delete from SklepTowar where SklepId between 17000 and 17999;
insert into SklepTowar (SklepId, SklepTowId, TowId, CenaEw, CenaDet, Stawka, CentrTowId, CKU, Zmiana) values
 (17011, 1, 17001, 2.10, 3.49, 5, 17001, '17001', '2026-11-03 10:00:00'),
 (17011, 2, 17002, 3.00, 5.99, 5, 17002, '99999', '2026-11-03 10:00:00'),
 (17013, 1, 17001, 2.10, 3.49, 5, 17001, '17001', '2026-11-03 10:00:00');
delete from SklepIstw where SklepId between 17000 and 17999;
insert into SklepIstw (SklepId, SklepTowId, StanMag, StanMin) values (17011, 1, 8, 2), (17011, 2, 4, 1), (17013, 1, 90, 10);
delete from SklepKontr where SklepId between 17000 and 17999;
insert into SklepKontr (SklepId, SklepKontrId, KontrId, CentrKontrId, Nazwa, Osoba) values
 (17011, 1, 17021, 17021, 'Jan Kowalski', 0), (17011, 2, 17022, 17021, 'Hurtownia Zbyt', 0);
replace into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('ProfilePartii', '0', 'Bez partii'), ('ProfilePartii', '1', 'Partie z datą ważności'),
 ('TekstyDok1', 'Stopka', 'Dziękujemy za zakupy'), ('TekstyRekl_1', 'Tekst1', 'Promocja tygodnia'),
 ('RabatyLojalnosciowe', 'Prog1', '5'), ('PunktyLojal', 'Kod', 'PKT10'),
 ('Dane_KodyPKD', '4711Z', 'Sprzedaż detaliczna'), ('Dane_KodyPKD', '4721Z', 'Sprzedaż owoców'),
 ('MarzownikDet', 'Zmiana', '2026-11-01 12:00:00'), ('MarzownikDet', 'Prog1', '25'),
 ('RodzajeStratMiesa', 'Zmiana', '20261101120000'), ('RodzajeStratMiesa', '1', 'Kości');
insert ignore into Wersja_7_2 (Upgrade, Status) values (117, 1);
delete from Zasob where Id between 17000 and 17999;
insert into Zasob (Tabela, Id, Typ, Sciezka) values (1052, 17002, 'TREE_PARENT', '17001'), (1021, 17001, 'Sklepy_1', '1701');
delete from Asort where AsId between 17000 and 17999;
insert into Asort (AsId, Nazwa) values (17001, 'Nabiał i pieczywo'), (17002, 'Tłuszcze');
delete from JM where JMId between 17000 and 17999;
insert into JM (JMId, Nazwa, Precyzja) values (17001, 'szt', 0), (17002, 'kg', 3);
insert ignore into Vat (Stawka, Nazwa) values (5, 'B'), (23, 'A');
delete from Waluta where WalId between 17000 and 17999;
insert into Waluta (WalId, Kod, Nazwa, Kurs, Znaczenie, Aktywny, Zmiana) values (17001, 'PLN', 'Złoty', 1, 1, 1, '2000-01-01 00:00:00'), (17002, 'EUR', 'Euro', 4.2500, 2, 1, now());
delete from Kraj where KrajId between 17000 and 17999;
insert into Kraj (KrajId, Kod, Nazwa) values (17001, 'PL', 'Polska'), (17002, 'DE', 'Niemcy');
delete from FormaPlatnosci where FormaPlat between 17000 and 17999;
insert into FormaPlatnosci (FormaPlat, Nazwa) values (17001, 'Gotówka'), (17002, 'Przelew');
delete from Parametr where ParId between 17000 and 17999;
insert into Parametr (ParId, Nazwa) values (17001, 'Zawartość tłuszczu'), (17002, 'Kolor');
delete from ParWartosc where ParId between 17000 and 17999;
insert into ParWartosc (ParId, Wartosc) values (17001, '2%'), (17001, '3,2%');
delete from Kategoria where KatId between 17000 and 17999;
insert into Kategoria (KatId, Nazwa) values (17001, 'Nabiał'), (17002, 'Pieczywo');
delete from KatParam where KatId between 17000 and 17999;
insert into KatParam (KatId, ParId) values (17001, 17001);
delete from TowWartosc where TowId between 17000 and 17999;
insert into TowWartosc (TowId, ParId, Wartosc) values (17001, 17001, '2%');
delete from Fraza where FrazaId between 17000 and 17999;
insert into Fraza (FrazaId, Tekst) values (17001, 'mleko'), (17002, 'chleb');
delete from KodWazony where KWId between 17000 and 17999;
insert into KodWazony (KWId, Prefiks, Opis) values (17001, '21', 'Waga 5 cyfr'), (17002, '22', 'Cena 5 cyfr');
delete from Wzorzec where WzId between 17000 and 17999;
insert into Wzorzec (WzId, TypWzorca, Nazwa) values (17001, 0, 'Kanapka'), (17002, 1, 'Przesunięcie');
delete from PozWz where WzId between 17000 and 17999;
insert into PozWz (WzId, TowId, Ilosc) values (17001, 17002, 1), (17001, 17003, 0.1), (17002, 17001, 1);
delete from DefinicjaKodu where DKId between 17000 and 17999;
insert into DefinicjaKodu (DKId, Nazwa) values (17001, 'Kod wagowy');
delete from SkladnikDefinicjiKodu where DKId between 17000 and 17999;
insert into SkladnikDefinicjiKodu (DKId, Kolejnosc, Dlugosc) values (17001, 1, 2), (17001, 2, 5);
delete from Bank where BankId between 17000 and 17999;
insert into Bank (BankId, Nazwa, Kod) values (17001, 'Bank Spółdzielczy', '17001'), (17002, 'Bank Miejski', '17002');
delete from KontoBankowe where KBId between 17000 and 17999;
insert into KontoBankowe (KBId, BankId, WalId, Numer) values (17001, 17001, 17001, '12 1700 0000 0000 0000 0000 0001'), (17002, 17002, 17002, 'DE12 1700 0002');
delete from Oplata where OplataId between 17000 and 17999;
insert into Oplata (OplataId, Nazwa, Kwota) values (17001, 'Opłata recyklingowa', 0.20), (17002, 'Kaucja', 0.50);
delete from GrupaAkcyzowa where GrAkcId between 17000 and 17999;
insert into GrupaAkcyzowa (GrAkcId, Nazwa) values (17001, 'Piwo'), (17002, 'Wino');
delete from TabelaAkcyzowa where GrAkcId between 17000 and 17999;
insert into TabelaAkcyzowa (GrAkcId, OdDaty, Stawka) values (17001, '2026-01-01', 10.5), (17002, '2026-01-01', 15.0);
delete from TypOs where TypOsId between 17000 and 17999;
insert into TypOs (TypOsId, Nazwa, Narzucac) values (17001, 'Klient detaliczny', 1), (17002, 'Pracownik', 0);
delete from FormZgod where TypOsId between 17000 and 17999;
insert into FormZgod (TypOsId, ZgId) values (17001, 17001), (17002, 17002);
delete from Zgoda where ZgId between 17000 and 17999;
insert into Zgoda (ZgId, Nazwa) values (17001, 'Marketing'), (17002, 'Profilowanie');
delete from TekstZgody where ZgId between 17000 and 17999;
insert into TekstZgody (ZgId, Wersja, Tekst) values (17001, 1, 'Zgadzam się na informacje handlowe'), (17002, 1, 'Zgadzam się na profilowanie');
delete from StanZgody where KontrId between 17000 and 17999;
insert into StanZgody (KontrId, ZgId, Stan) values (17021, 17001, 1), (17021, 17002, 0);
delete from UzNaSklep where UzNSId between 17000 and 17999;
insert into UzNaSklep (UzNSId, SklepId, Identyfikator) values (17001, 17011, 'kasjer1'), (17002, 17011, 'kierownik'), (17003, 17012, 'kasjer2');
delete from UprawnienieNaSklep where UzNSId between 17000 and 17999;
insert into UprawnienieNaSklep (UzNSId, Uprawnienie) values (17001, 1), (17002, 1), (17002, 2);
delete from PowiazanieUzNaSklep where UzNSId between 17000 and 17999;
insert into PowiazanieUzNaSklep (UzNSId, RolaId) values (17001, 17001), (17002, 17002);
delete from Panel where PanelId between 17000 and 17999;
insert into Panel (PanelId, UzNSId, Nazwa) values (17001, 17001, 'Panel kasjera'), (17002, 17003, 'Panel Tarnów');
delete from PanelParam where PanelId between 17000 and 17999;
insert into PanelParam (PanelId, Nazwa, Wartosc) values (17001, 'Kolumny', '4'), (17002, 'Kolumny', '3');
delete from Rola where RolaId between 17000 and 17999;
insert into Rola (RolaId, Nazwa, Typ) values (17001, 'Kasjer', 1), (17002, 'Kierownik', 0);
delete from RolaUprawnienie where RolaId between 17000 and 17999;
insert into RolaUprawnienie (RolaId, Uprawnienie) values (17001, 1), (17002, 1), (17002, 2);
delete from KthParam where KthParId between 17000 and 17999;
insert into KthParam (KthParId, Nazwa) values (17001, 'Branża'), (17002, 'Region');
delete from KthParWartosc where KPWId between 17000 and 17999;
insert into KthParWartosc (KPWId, KthParId, Wartosc) values (17001, 17001, 'Spożywcza'), (17002, 17002, 'Małopolska');
delete from Artykul where ArtId between 17000 and 17999;
insert into Artykul (ArtId, Nazwa) values (17001, 'Artykuły spożywcze');
delete from Powiazanie where TowId between 17000 and 17999;
insert into Powiazanie (TowId, PowTowId) values (17001, 17003);
delete from Notatki where TowId between 17000 and 17999;
insert into Notatki (TowId, Tekst) values (17002, 'Pieczywo z piekarni lokalnej');
delete from SklepNarzDost where SklepId between 17000 and 17999;
insert into SklepNarzDost (SklepId, TowId, KontrId) values (17011, 17001, 17022);
delete from Zamiennik where ZmId between 17000 and 17999;
insert into Zamiennik (ZmId, Nazwa) values (17001, 'Masło i mleko');
delete from TowZamiennik where ZmId between 17000 and 17999;
insert into TowZamiennik (ZmId, TowId) values (17001, 17001), (17001, 17003);
delete from HarmWpis where HarmId between 17000 and 17999;
insert into HarmWpis (HarmId, Nazwa, WaznyOd, WaznyDo) values (17001, 'Promocja grudniowa', '2026-12-01', '2099-12-31'), (17002, 'Promocja zakończona', '2020-01-01', '2020-01-31');
delete from HarmCeny where HarmId between 17000 and 17999;
insert into HarmCeny (HarmId, TowId, CenaDet) values (17001, 17001, 2.99), (17001, 17002, 4.99);
delete from Regula where RegulaId between 17000 and 17999;
insert into Regula (RegulaId, Nazwa, Typ) values (17001, 'Drugi chleb taniej', 1), (17002, 'Rabat na nabiał', 2);
delete from RegulaTowar where RegulaId between 17000 and 17999;
insert into RegulaTowar (RegulaId, TowId, Znaczenie) values (17001, 17002, 0), (17002, 17001, 0);
delete from RegulaParam where RegulaId between 17000 and 17999;
insert into RegulaParam (RegulaId, Znaczenie, Param1, Wartosc) values (17001, 1, 2, 50), (17002, 1, 1, 10);
delete from RegulaSklep where RegulaId between 17000 and 17999;
insert into RegulaSklep (RegulaId, SklepId, Aktywny) values (17001, 17011, 1), (17002, 17012, 1);
delete from KontrOpis where KontrId between 17000 and 17999;
insert into KontrOpis (KontrId, Znaczenie, Tekst) values (17021, 1, 'Stały klient'), (17011, 218, '1');
delete from KontoLoj where KontoId between 17000 and 17999;
insert into KontoLoj (KontoId, KontrId, Stan, Aktywne) values (17001, 17021, 120, 1), (17002, 17022, 0, 0);
delete from KartaLoj where KartaId between 17000 and 17999;
insert into KartaLoj (KartaId, KontoId, KodKarty) values (17001, 17001, 'K17021'), (17002, 17002, 'K17022');
delete from NrRej where KontrId between 17000 and 17999;
insert into NrRej (KontrId, NrFormat) values (17021, 'KR 1234A'), (17022, 'TAR 555');
delete from NrRejKarta where KontrId between 17000 and 17999;
insert into NrRejKarta (KontrId, NrFormat, KodKarty) values (17021, 'KR 1234A', 'K17021');
replace into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('Centrala', 'ReplikacjaSzabMenDoWlasnych', '1'), ('Centrala', 'BlokadaReplikacjiKth', '0'), ('SzabMenSklWlasnePCMarket', 'Menu1', 'Kawa;Herbata'),
 ('PosPaymentForm', 'Gotowka', '1'), ('ReplTow', 'Tryb', '1'), ('ReplKth', 'Nazwa', '1');
update SklepFlagi set ZmianaTylkoCen = '2026-11-05 12:00:00', ZmianaIstotna = '2026-10-01 12:00:00' where SklepId = 17011 and TowId = 17002;
delete from Dok where DokId between 17000 and 17999;
insert into Dok (DokId, TypDok, NrDok, Aktywny, Data, DataDod, MagId, Opcja1, Opcja3, Razem, Kwota1, Zaplacono, Zmiana) values
 (17001, 86, 'CKD/17/1', 1, '2026-11-10', '2026-11-10', 17001, 0, 0, 100, 0, 0, '2026-11-10 10:00:00'),
 (17002, 134, 'WT/17/1', 1, '2026-11-11', '2026-11-11', 17001, 0, 0, 0, 0, 0, '2026-11-11 10:00:00'),
 (17003, 86, 'CKD/17/2', 1, '2026-11-12', '2026-11-12', 17001, 0, 0, 50, 0, 0, '2026-11-12 10:00:00'),
 (17010, 65, 'KP/17/1', 1, '2026-11-15', '2026-11-16', 17001, 0, 0, 120, 0, 120, '2026-11-15 10:00:00'),
 (17011, 5, 'FV/17/1', 1, '2026-11-14', '2026-11-14', 17001, 0, 0, 120, 0, 0, '2026-11-14 10:00:00'),
 (17012, 123, 'WB/17/1', 1, '2026-11-16', '2026-11-16', 17001, 0, 0, 120, 0, 0, '2026-11-16 10:00:00'),
 (17020, 24, 'RK/17/1', 1, '2026-11-20', '2026-11-20', 17001, 1, 0, 0, 0, 0, '2026-11-20 10:00:00');
delete from PozDok where DokId between 17000 and 17999;
insert into PozDok (DokId, Kolejnosc, TowId, Ilosc, Cena, Stawka) values (17001, 1, 17001, 10, 3.49, 5), (17001, 2, 17002, 5, 5.99, 5), (17002, 1, 17003, 1, 7.99, 5), (17003, 1, 17002, 3, 5.99, 5);
delete from DokDodKth where DokId between 17000 and 17999;
insert into DokDodKth (DokId, Znaczenie, KontrId) values (17001, 1000, 17011), (17002, 1000, 17011), (17003, 1000, 17012), (17001, 10000, 17021);
delete from DokKontr where DokId between 17000 and 17999;
insert into DokKontr (DokId, KontrId) values (17001, 17021), (17011, 17021);
delete from Zaleznosc where DokId between 17000 and 17999;
insert into Zaleznosc (DokId, PoprzedniDokId) values (17003, 17001);
delete from RozbicieDok where DokId between 17000 and 17999;
insert into RozbicieDok (DokId, Stawka, Netto, Podatek) values (17001, 5, 95.24, 4.76);
delete from TekstDok where DokId between 17000 and 17999;
insert into TekstDok (DokId, Znaczenie, Tekst) values (17001, 1, 'Dostawa do sklepu Kraków'), (17020, 18, 'Wymiana towaru'), (17020, 32, 'Uznana'), (17020, 11, 'Przyjęta 20.11');
delete from Rozlicza where DokId between 17000 and 17999;
insert into Rozlicza (DokId, RozliczanyDokId, Kwota) values (17011, 17010, 120), (17012, 17010, 120);
delete from SklepDok where SklepId between 17000 and 17999;
insert into SklepDok (SklepId, SklepDokId, DokId, TypDok, NrDok, DataDod, Param1, Zaplacono, Kwota10, Kwota11, Kwota12, Zmiana) values
 (17011, 1, 17010, 121, 'KP/S/1', '2026-11-15', 0, 100, 0, 0, 0, '2026-11-15 11:00:00'),
 (17011, 2, 17020, 24, 'RK/S/1', '2026-11-20', 0, 0, 0, 0, 0, '2026-11-20 11:00:00'),
 (17012, 1, null, 21, 'PA/T/1', '2026-11-21', 0, 10, 0, 0, 0, '2026-11-21 11:00:00'),
 (17012, 2, null, 21, 'PA/T/2', '2026-11-21', 0, 10, 0, 0, 0, '2026-11-21 11:00:00');
delete from SklepTekstDok where SklepId between 17000 and 17999;
insert into SklepTekstDok (SklepId, SklepDokId, Znaczenie, Tekst) values (17011, 1, 20, 'FV/17/1'), (17012, 1, 33, 'Paragon zwrócony w Krakowie');
delete from DlugiZasob where ZasobId between 17000 and 17999;
insert into DlugiZasob (ZasobId, Zastosowanie, Nazwa, Aktywny, GUID, TypDanych, Skrot1, Wersja, Zmiana) values
 (17001, 'ZDZ_PCM_TOW_ZDJECIE', 'mleko.png', 1, 'guid-17001', 'PNG', '17001', '2', '2026-11-20 10:00:00'),
 (17002, 'ZDZ_PCM_TOW_PARAM_DOD', 'opis chleba', 1, 'guid-17002', 'TXT', '17002', '1', '2026-11-20 10:00:00'),
 (17003, 'ZDZ_PCM_LOG_OPERACJI', 'log', 1, 'guid-17003', 'TXT', '', '1', '2026-11-20 10:00:00'),
 (17004, 'ZDZ_PCM_TOW_ZDJECIE', 'maslo.png', 1, 'guid-17004', 'PNG', '17003', '3', '2026-01-01 10:00:00');
delete from DlugiZasobBin where ZasobId between 17000 and 17999;
insert into DlugiZasobBin (ZasobId, Porcja, Dane) values (17001, 1, x'89504E470D0A1A0A'), (17001, 2, x'0000000D49484452');
delete from DlugiZasobTxt where ZasobId between 17000 and 17999;
insert into DlugiZasobTxt (ZasobId, Porcja, Dane) values (17002, 1, 'Chleb na zakwasie, '), (17002, 2, 'pieczony w piecu opalanym drewnem.');
delete from SklepDlugiZasob where SklepId between 17000 and 17999;
insert into SklepDlugiZasob (SklepId, SklepZasobId, ZasobId, SklepWersja) values (17011, 5, 17004, '2');
