-- Funkcja T-SQL getdate() używana w poleceniach programu (MariaDB).
create function if not exists getdate() returns datetime not deterministic return now();
