package unnamed;

class CommandOrdinalMap {

    // Maps each ServiceMethod constant's ordinal to its case index in switch statements
    static final int[] $SwitchMap$unnamed$ServiceMethod = new int[ServiceMethod.values().length];

    static {
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.dataExchangeObject.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductStock.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readAllProductStock.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCustomerSaleLimitInfo.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readMW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.notifySavedDocument.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readIlosciDostawIZwrotow.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readTargetyISprzedaz.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.echo.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.saveDocument.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.getInfoAllocateProductGroupOnPos.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readBarcodeFormats.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentsForPayIn.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentsForPayOut.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentsForInvoiceForReceipt.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentsForReceiptRefund.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentsForInternalDeliveryCorrection.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentsForDomesticRelease.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCurrencies.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCurrencyRates.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCustomerCardFormats.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCustomersByTime.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCustomersByTimeByTypePaczka.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCustomersByTimePaczka.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readDiscountLevel.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readDocNumberFormats.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readFormulaPatterns.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductShiftPatterns.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readOperators.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProfiles.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readPaymentForms.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readPricePlanProducts.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readPos.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductGroups.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductsByAsort.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductsByTime.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductsByTimePaczka.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readProductsToDeleteByAsort.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readRulesDiscountLoyaltySystem.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readServiceReceiptsOnMarketDb.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readShopInfo.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCompanyInfo.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readUnitNames.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readVatRates.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendCorrectionFormula.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendDailyFiscalReport.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendDomesticRelease.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendExternalRelease.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendFormula.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendInvoice.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendReceipt.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendReceiptBill.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendReceiptRefund.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendServiceReceipt.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendShiftClearingDoc.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.signalPosPremiumExportCompleted.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.startDbxSessionAsPrinter.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.stopDbxSession.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendExternalDelivery.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendInternalDelivery.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendInternalDeliveryCorrection.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendInventory.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendWaste.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.getPartieTowaru.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendInternalIssue.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendExternalIssue.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendKorektaWZ.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendZwrotOdbDoFaktury.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.getLastInvoiceCorrectionIdForInvoice.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readFirstInvIdForInvoiceCorr.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.checkIsSendedDocToKsefAndLockDoc.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendObrotOpakowaniami.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendReclamation.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendZamowienieWewnetrzne.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendExternalDeliveryCorrection.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.getExternalDeliveryCorrection.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readConfigParamsForPos.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readPointsRuleLoyaltySystem.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readWebRulesDiscountLoyaltySystem.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendCustomer.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendProduct.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readNotatki.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.writeNotatki.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendZwrotDoDostawcy.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendPrzesuniecieTowarowPrzecenionych.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendVignetteDoc.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendOperator.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readMinimarketDok.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readInternalOrderFromCustomer.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readMinimarketPozDok.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendFifo.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendLotClear.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendLotStore.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendZamowienieZewnetrzne.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.documentCounterIncAndRead.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.documentCounterRead.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.quantityIsAvailable.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.quantityLock.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.quantityRead.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.quantityRemove.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.quantityRemoveLocked.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.quantityUnlock.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readAirportData.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendReceiptRefundInvoice.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.mmBlockDocumentToEdit.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendExceptionTab.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendAndReadTime.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendStanStacji.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCashOutForLatestShift.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.isAllDocsOneCommentList.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCommentForDoc.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readStopkaDok.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readDataForGastroSet.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.isInventoryLotCleared.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readMMDocParam.ordinal()] = 115;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readImagesForConfig.ordinal()] = 116;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readLotProfiles.ordinal()] = 117;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readKsefParams.ordinal()] = 118;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendMonitoringTypeDef.ordinal()] = 119;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendMonitoringOperation.ordinal()] = 120;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendMonitoringValChange.ordinal()] = 121;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendPartClearingDoc.ordinal()] = 122;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readConfigParams.ordinal()] = 123;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readReceipt.ordinal()] = 124;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.findDocuments.ordinal()] = 125;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readDocument.ordinal()] = 126;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCustomerAccount.ordinal()] = 127;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendPosDbUUID.ordinal()] = 128;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.rcpEventSend.ordinal()] = 129;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.clPosLoginRequest.ordinal()] = 130;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.clPosRegister.ordinal()] = 131;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.clPosUnRegister.ordinal()] = 132;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.clPosInitExchangeSession.ordinal()] = 133;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbVatRate.ordinal()] = 134;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbUnitName.ordinal()] = 135;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbRegula.ordinal()] = 136;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbCustomerCardFormat.ordinal()] = 137;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbProductGroup.ordinal()] = 138;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbCurrency.ordinal()] = 139;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbPaymentForm.ordinal()] = 140;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbBarcodeFormat.ordinal()] = 141;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbDiscountLevel.ordinal()] = 142;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.localParamRead.ordinal()] = 143;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.localParamWrite.ordinal()] = 144;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbProductGroupTree.ordinal()] = 145;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readReceiptFooter.ordinal()] = 146;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.clPosVerifyConnect.ordinal()] = 147;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.clPosStartDataExchange.ordinal()] = 148;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readWojewodztwa.ordinal()] = 149;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readPowodyKorekt.ordinal()] = 150;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readKraje.ordinal()] = 151;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCategoryGroups.ordinal()] = 152;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendInvoiceVAT.ordinal()] = 153;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendFakturaKorygujacaVAT.ordinal()] = 154;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbGastroSet.ordinal()] = 155;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendEKopiaRaportuFiskalnego.ordinal()] = 156;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.deleteEKopieRaportuFiskalnego.ordinal()] = 157;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readBarcode.ordinal()] = 158;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readConsent.ordinal()] = 159;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readPersonType.ordinal()] = 160;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readConsentStatus.ordinal()] = 161;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readKomplety.ordinal()] = 162;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readArticle.ordinal()] = 163;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.zapiszDokument.ordinal()] = 164;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readMagazyny.ordinal()] = 165;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readDefinicjeKodu.ordinal()] = 166;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readBanks.ordinal()] = 167;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readFakturaDoZwrotu.ordinal()] = 168;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.odczytajDokumenty.ordinal()] = 169;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.aktualizujDokument.ordinal()] = 170;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readHeadersDocument.ordinal()] = 171;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.checkExistsDocuments.ordinal()] = 172;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readFrazy.ordinal()] = 173;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.initDbFrazy.ordinal()] = 174;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.insertTekstPozForInvToRecPPrem.ordinal()] = 175;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readCategoriesPaczka.ordinal()] = 176;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readKursEuroWgAsortymentow.ordinal()] = 177;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readMiastaPaczka.ordinal()] = 178;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readUlicePaczka.ordinal()] = 179;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendMiasto.ordinal()] = 180;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.sendUlica.ordinal()] = 181;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readHistoriaKontrahentaByTimePaczka.ordinal()] = 182;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[ServiceMethod.readStanyTowarowByTimePaczka.ordinal()] = 183;
        } catch (NoSuchFieldError e) {}
    }

}
