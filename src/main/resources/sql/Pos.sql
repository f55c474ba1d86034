-- Kasy (baza wykazowa KK2.0, PosDao): ExternalId to numer unikatowy drukarki fiskalnej kasy.
create table if not exists Pos (
  PosId int not null auto_increment primary key,
  PosGroupId int null,
  Number int null,
  Name varchar(100) null,
  IsActive int not null default 1,
  Type int null,
  ExternalId varchar(50) null,
  Creation datetime null,
  LastUpdate datetime null
);
