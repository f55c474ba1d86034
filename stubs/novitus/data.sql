-- Sample rows for the Novitus electronic-copy stand-in (schema.sql): two daily reports of printer
-- ABC12345678 and one of a printer that no register of the list database knows.
insert into NovitusRaportDobowy (NrUnikatowy, DataRaportu, NrRaportuDobowego, IloscParagonow, IloscAnulowanychParagonow,
  SumaSprzedazyBrutto, SumaPTU, TotalizerA, TotalizerB, PTUA, PTUB, StawkaPTU_A, StawkaPTU_B, NazwaWaluty,
  NumerOstatniegoParagonu, PierwszaSprzedaz, OstatniaSprzedaz, SkrotZDanychZKopiiElektronicznej) values
 ('ABC12345678', '2026-12-08 22:05:00', 211, 143, 2, 5123.40, 611.12, 2214.00, 2909.40, 414.00, 197.12, 2300, 800, 'PLN',
  4411, '2026-12-08 07:01:10', '2026-12-08 21:58:44', '6f1d3a0c9b2e4d5a8c7f1e2d3b4a5c6d'),
 ('ABC12345678', '2026-12-09 22:07:00', 212, 151, 0, 5388.10, 640.07, 2311.50, 3076.60, 432.23, 207.84, 2300, 800, 'PLN',
  4562, '2026-12-09 07:00:02', '2026-12-09 21:59:30', '0b9e8d7c6a5f4e3d2c1b0a9f8e7d6c5b'),
 ('XYZ00000001', '2026-12-09 22:10:00', 77, 12, 0, 402.00, 52.11, 226.60, 175.40, 42.37, 9.74, 2300, 800, 'PLN',
  912, '2026-12-09 09:12:00', '2026-12-09 20:40:15', 'a1b2c3d4e5f60718293a4b5c6d7e8f90');
