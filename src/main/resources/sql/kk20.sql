-- Baza centralna Konsoli Kupca 2.0 (PosPremium): tabele biblioteki zapisu (ShopDao, ShopGroupDbLib,
-- CustomerDataAccess, PosDao, OperatorShopStore, SupplierStore, ProductProducerUpdater, ParamDao,
-- FiscalReportSaver). Kasy (Pos) w Pos.sql; funkcja getdate() w getdate.sql.
create table if not exists PosGroup (
  PosGroupId int not null primary key,
  Name varchar(100) null,
  IsActive int not null default 1,
  Creation datetime null,
  LastUpdate datetime null
);
create table if not exists PosConfigParam (
  PosGroupId int not null,
  ParamGroup varchar(50) not null,
  ParamName varchar(50) not null,
  ParamValue varchar(255) null
);
create table if not exists ShopGroup (
  GroupId int not null auto_increment primary key,
  IsActive int not null default 1,
  Name varchar(100) null,
  ExternalId varchar(50) null,
  IsCentralStore int not null default 0,
  Creation datetime null,
  LastUpdate datetime null,
  AllowSupplierAddOnShop int not null default 0,
  AllowReceiverAddOnShop int not null default 0,
  AllowProducerAddOnShop int not null default 0,
  AllowOrdinaryClientAddOnShop int not null default 0,
  AllowShopInChainAddOnShop int not null default 0,
  AllowSupplierEditOnShop int not null default 0,
  AllowReceiverEditOnShop int not null default 0,
  AllowProducerEditOnShop int not null default 0,
  AllowOrdinaryClientEditOnShop int not null default 0,
  AllowShopInChainEditOnShop int not null default 0,
  AllowProductWithStandardBarcodeAddOnShop int null,
  AllowProductWithOwnBarcodeAddOnShop int null,
  AllowProductWithWeightBarcodeAddOnShop int null,
  AllowProductWithStandardBarcodeEditOnShop int null,
  AllowProductWithOwnBarcodeEditOnShop int null,
  AllowProductWithWeightBarcodeEditOnShop int null,
  AllowProductWithStandardBarcodeEditSellPriceOnShop int null,
  ProductWithStandardBarcodeSellPriceMaxPercent decimal(9,2) null,
  AllowProductWithOwnBarcodeEditSellPriceOnShop int null,
  ProductWithOwnBarcodeSellPriceMaxPercent decimal(9,2) null,
  AllowProductWithWeightBarcodeEditSellPriceOnShop int null,
  ProductWithWeightBarcodeSellPriceMaxPercent decimal(9,2) null,
  AllowProductWithStandardBarcodeEditBuyPriceOnShop int null,
  ProductWithStandardBarcodeBuyPriceMaxPercent decimal(9,2) null,
  AllowProductWithOwnBarcodeEditBuyPriceOnShop int null,
  ProductWithOwnBarcodeBuyPriceMaxPercent decimal(9,2) null,
  AllowProductWithWeightBarcodeEditBuyPriceOnShop int null,
  ProductWithWeightBarcodeBuyPriceMaxPercent decimal(9,2) null,
  PricePolicyOnShopSellPrice int null,
  PricePolicyOnShopBuyPrice int null,
  PricePolicyOnShopBuyPriceMaxPercent decimal(9,2) null,
  PricePolicyOnShopBuyContract int null,
  PricePolicyOnShopBuyContractMaxPercent decimal(9,2) null,
  ProductsWithStandardBarcodeCentralImportMode int null,
  ProductsWithOwnBarcodeCentralImportMode int null,
  ProductsWithWeightBarcodeCentralImportMode int null,
  ProductsWithStandardBarcodeShopImportMode int null,
  ProductsWithOwnBarcodeShopImportMode int null,
  ProductsWithWeightBarcodeShopImportMode int null,
  AllowSupplierImportCentral int not null default 0,
  AllowReceiverImportCentral int not null default 0,
  AllowProducerImportCentral int not null default 0,
  AllowOrdinaryClientImportCentral int not null default 0,
  AllowShopInChainImportCentral int not null default 0,
  AllowSupplierImportShop int not null default 0,
  AllowReceiverImportShop int not null default 0,
  AllowProducerImportShop int not null default 0,
  AllowOrdinaryClientImportShop int not null default 0,
  AllowShopInChainImportShop int not null default 0,
  CreateVatRateChangeDocument int null,
  VatRateChangeDate datetime null
);
-- parametry grup sklepów i sklepów (ParamDao: wartość w kolejnych wierszach po 255 znaków)
create table if not exists ShopGroupConfig (
  GroupId int not null,
  ParamGroup varchar(50) not null,
  ParamName varchar(50) not null,
  Ordinal int not null,
  ParamValue varchar(255) null,
  LastUpdate datetime null
);
create table if not exists ShopConfig (
  ShopId int not null,
  ParamGroup varchar(50) not null,
  ParamName varchar(50) not null,
  Ordinal int not null,
  ParamValue varchar(255) null,
  LastUpdate datetime null
);
create table if not exists Shop (
  ShopId int not null auto_increment primary key,
  ShopType int null,
  IsActive int not null default 1,
  Name varchar(100) null,
  ShortName varchar(50) null,
  NIP varchar(20) null,
  Number int null,
  SerialNo varchar(50) null,
  CustomerId int null,
  GroupId int null,
  identyfikatortowaru int null,
  IdentyfikatorKontrahenta int null,
  CzasImportuKK datetime null,
  CzasEksportuKK datetime null,
  CzasPotwEksportuKK datetime null,
  IsCentralStore int not null default 0,
  Creation datetime null,
  LastUpdate datetime null
);
create table if not exists ShopCategoryValue (
  CategoryValueId int not null primary key,
  CategoryId int not null
);
create table if not exists ShopCategoryValues (
  CategoryValueId int not null,
  ShopId int not null
);
create table if not exists DiscountLevel (
  LevelNumber int not null primary key,
  DiscountRate decimal(9,2) null
);
create table if not exists Customer (
  CustomerId int not null auto_increment primary key,
  IsActive int not null default 1,
  Name varchar(100) null,
  ShortName varchar(50) null,
  Code varchar(50) null,
  ExternalId varchar(50) null,
  Town varchar(50) null,
  PostalCode varchar(10) null,
  Street varchar(100) null,
  House varchar(20) null,
  BankName varchar(100) null,
  BankAccount varchar(50) null,
  Nip varchar(20) null,
  Phone varchar(30) null,
  Email varchar(100) null,
  LevelNumber int null,
  Customer int not null default 0,
  Producer int not null default 0,
  Supplier int not null default 0,
  IsRetailCustomer int not null default 0,
  Shop int null,
  Desc1 varchar(255) null,
  LoyaltyPoints int null,
  Rebate decimal(9,2) null,
  BirthDate datetime null,
  ProdArtCount int null,
  ReceiverRebate decimal(9,2) null,
  SupplierRebate decimal(9,2) null,
  ReceiverPaymentFormId int null,
  SupplierPaymentFormId int null,
  ReceiverPaymentTime int null,
  SupplierPaymentTime int null,
  ReceiverMaxPaymentTimeLimit int null,
  ReceiverMaxTradeCredit decimal(15,2) null,
  ReceiverDefaultTradeLevel int null,
  SupplierDeliveryTime int null,
  SupplierFullBlockade int null,
  SupplierBuyPriceOnInvoice int null,
  SupplierBuyValueOnInvoice int null,
  SupplierComputeVatInAnyVatRate int null,
  MoverIdJD int null,
  AcceptanceProposalDescJD varchar(255) null,
  ProposalDescJD varchar(255) null,
  ProposalStatusJD int null,
  RefereeSurnameJD varchar(100) null,
  Creation datetime null,
  LastUpdate datetime null
);
create table if not exists CustomerCard (
  CustomerCardId int not null auto_increment primary key,
  CustomerId int not null,
  CardCode varchar(50) null,
  IsActive int not null default 1,
  ValidFrom datetime null,
  ValidUntil datetime null,
  IsSuspended int not null default 0
);
create table if not exists CustomerCategoryValue (
  CategoryValueId int not null primary key,
  CategoryId int not null
);
create table if not exists CustomerCategoryValues (
  CategoryValueId int not null,
  CustomerId int not null
);
-- sklep klienta
create table if not exists CustomerShopJD (
  CustomerId int not null,
  ShopId int not null,
  IsActive int not null default 1,
  Creation datetime null,
  LastUpdate datetime null
);
create table if not exists Operator (
  OperatorId int not null auto_increment primary key,
  Name varchar(100) null,
  LastUpdate datetime null
);
create table if not exists OperatorShops (
  OperatorId int not null,
  ShopId int not null,
  IsActive int not null default 1
);
create table if not exists Product (
  ProductId int not null auto_increment primary key,
  ProducerId int null,
  LastUpdate datetime null
);
create table if not exists Supplier (
  CustomerId int not null,
  ProductId int not null,
  IsActive int not null default 1,
  Creation datetime null,
  LastUpdate datetime null
);
create table if not exists FiscalReport (
  FiscalReportId int not null auto_increment primary key,
  PosId int not null,
  OperatorId int null,
  ReportDate datetime null,
  FiscalReportNumber int null,
  IsActive int not null default 1,
  Type int null,
  ReceiptCount int null,
  ExternalId varchar(50) null,
  CanceledReceiptCount int null,
  CanceledReceiptValue decimal(15,2) null,
  UniqueFiscalNumber varchar(50) null,
  DbChangesCount int null,
  PrintoutCount int null,
  MemoryResetCount int null,
  LastReceiptNo int null,
  LastPrintoutNo int null,
  Creation datetime null,
  LastUpdate datetime null
);
create table if not exists FiscalReportVat (
  PosId int not null,
  FiscalReportId int not null,
  VatRateValue decimal(9,2) null,
  Brutto decimal(15,2) null,
  Vat decimal(15,2) null
);
