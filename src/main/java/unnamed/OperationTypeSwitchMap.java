/*
 * Builds a lookup table, once when the class initializes, that turns a CommandType constant into a
 * positive int case number, so a switch can branch on commandTypeCases[value.ordinal()] rather
 * than on the enum constant itself. The array is sized from CommandType.values(), and then a
 * static block writes case numbers 1 through 184, one guarded write per constant in the order
 * listed. Any slot the block does not write keeps the default 0, which matches none of these
 * numbers. That covers a constant not named here and a constant absent from the CommandType loaded
 * at run time. The one static array is the only state; its slots are written here and read
 * afterward by ordinal.
 */
package unnamed;

/* Maps each CommandType ordinal to its case index in switch statements over CommandType. */
class OperationTypeSwitchMap {
    /**
     * The size comes from values().length when this class initializes, so every ordinal from 0 to
     * values().length - 1 is a valid index and a lookup by ordinal cannot go out of bounds. With,
     * say, 190 constants the array has 190 slots, all starting at 0. Calling values() here also
     * makes CommandType initialize before this class finishes. The final modifier fixes only the
     * array reference; the slots themselves stay writable.
     */
    static final int[] commandTypeCases = new int[CommandType.values().length];

    static {
        // Static initializers run in textual order, so the array above already exists when this
        // block starts writing. The class initializes at most once, under the JVM's class
        // initialization lock. Any other thread that later reads commandTypeCases sees every slot
        // as this block left it.
        try {
            // Each write has its own try. If the CommandType loaded at run time has no constant of
            // this name, the field access throws NoSuchFieldError, a linkage error, and only this
            // slot is skipped. With one shared try, the first such error would leave every later
            // slot at 0. Numbering starts at 1 so that 0, the array default, never matches a case.
            commandTypeCases[CommandType.dataExchangeObject.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Case numbers follow the order of this block, not the ordinals. readProductStock gets
            // 2 whatever its ordinal is: if its ordinal were 40, a switch would read
            // commandTypeCases[40], get 2, and take case 2.
            commandTypeCases[CommandType.readProductStock.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Each write stores a number one higher than the write before, from 1 at the top to
            // 184 at the end. So no two writes share a number, and no two named constants fall
            // into the same branch. Naming one constant twice would let the later write win.
            commandTypeCases[CommandType.readAllProductStock.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Trace for echo: a switch given echo reads commandTypeCases[echo.ordinal()], finds 4,
            // and jumps to case 4. Had NoSuchFieldError fired on this write, the lookup would find
            // 0, match no numbered case, and take the default branch or skip the switch body.
            commandTypeCases[CommandType.echo.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readMW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.notifySavedDocument.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            // notifySavedDocument and saveDocument sit in separate slots holding 6 and 7. A switch
            // tells them apart by value alone, even though their names overlap.
            commandTypeCases[CommandType.saveDocument.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readBarcodeFormats.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCategories.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCurrencies.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCurrencyRates.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCustomersByTime.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Changing a number here changes which branch a switch on this table takes for that
            // constant. For example, moving readCustomersByTimeByTypePaczka from 13 to 14 would
            // send it to case 14. Each number and the case label that tests it therefore have to
            // change together.
            commandTypeCases[CommandType.readCustomersByTimeByTypePaczka.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCustomersByTimePaczka.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCustomerCardFormats.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readDiscountLevel.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readDocNumberFormats.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readOperators.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProfiles.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readPaymentForms.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            // readPricePlanProducts maps to 21. A lookup returns 21 only for this constant,
            // because no other write in the block stores 21.
            commandTypeCases[CommandType.readPricePlanProducts.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProductGroups.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readShopInfo.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCompanyInfo.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.isAllDocsOneCommentList.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentForDoc.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readDataForGastroSet.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentsForPayIn.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentsForPayOut.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentsForInvoiceForReceipt.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentsForReceiptRefund.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentsForInternalDeliveryCorrection.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCommentsForDomesticRelease.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readUnitNames.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readVatRates.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The catch bodies are empty, so nothing is logged or rethrown when a constant such as
            // getInfoAllocateProductGroupOnPos is absent at run time. Its slot stays 0 and the
            // block moves on to readFormulaPatterns.
            commandTypeCases[CommandType.getInfoAllocateProductGroupOnPos.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readFormulaPatterns.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProductShiftPatterns.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readPos.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProductsByAsort.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProductsByTime.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProductsByTimePaczka.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readProductsToDeleteByAsort.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readRulesDiscountLoyaltySystem.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A write can fail only through the field access on CommandType. ordinal() on a
            // constant that exists returns a value below values().length, so the index itself
            // cannot overflow the array.
            commandTypeCases[CommandType.sendCorrectionFormula.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendDailyFiscalReport.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendDomesticRelease.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendExternalRelease.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendFormula.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendInvoice.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendReceipt.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendStanStacji.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendReceiptBill.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendReceiptRefund.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendServiceReceipt.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendShiftClearingDoc.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.signalPosPremiumExportCompleted.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            // startDbxSessionAsPrinter and stopDbxSession take neighbouring numbers 58 and 59, but
            // neighbouring case numbers say nothing about neighbouring ordinals. Each slot is
            // reached only through its own constant's ordinal.
            commandTypeCases[CommandType.startDbxSessionAsPrinter.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.stopDbxSession.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readServiceReceiptsOnMarketDb.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendExternalDelivery.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendInternalDelivery.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendInternalDeliveryCorrection.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendWaste.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendInventory.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendInternalIssue.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendExternalIssue.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendObrotOpakowaniami.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendReclamation.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendZamowienieWewnetrzne.ordinal()] = 70;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendExternalDeliveryCorrection.ordinal()] = 71;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.getExternalDeliveryCorrection.ordinal()] = 72;
        } catch (NoSuchFieldError e) {
        }
        try {
            // readConfigParamsForPos (73) and readConfigParams (114, further down) are different
            // constants with different numbers. A switch can therefore handle them separately even
            // though their names share a prefix.
            commandTypeCases[CommandType.readConfigParamsForPos.ordinal()] = 73;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readPointsRuleLoyaltySystem.ordinal()] = 74;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readWebRulesDiscountLoyaltySystem.ordinal()] = 75;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendCustomer.ordinal()] = 76;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendProduct.ordinal()] = 77;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readNotatki.ordinal()] = 78;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.writeNotatki.ordinal()] = 79;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendZwrotDoDostawcy.ordinal()] = 80;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendPrzesuniecieTowarowPrzecenionych.ordinal()] = 81;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendVignetteDoc.ordinal()] = 82;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendOperator.ordinal()] = 83;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCustomerSaleLimitInfo.ordinal()] = 84;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendFifo.ordinal()] = 85;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendLotClear.ordinal()] = 86;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendLotStore.ordinal()] = 87;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendZamowienieZewnetrzne.ordinal()] = 88;
        } catch (NoSuchFieldError e) {
        }
        try {
            // documentCounterIncAndRead gets 89 and documentCounterRead gets 90. A lookup for
            // either returns its own number, never the other's.
            commandTypeCases[CommandType.documentCounterIncAndRead.ordinal()] = 89;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.documentCounterRead.ordinal()] = 90;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.quantityIsAvailable.ordinal()] = 91;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The quantity entries take a run of six numbers, 91 through 96, from
            // quantityIsAvailable to quantityUnlock, in the order they are written.
            commandTypeCases[CommandType.quantityLock.ordinal()] = 92;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.quantityRead.ordinal()] = 93;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.quantityRemove.ordinal()] = 94;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.quantityRemoveLocked.ordinal()] = 95;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.quantityUnlock.ordinal()] = 96;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readAirportData.ordinal()] = 97;
        } catch (NoSuchFieldError e) {
        }
        try {
            // sendReceiptRefundInvoice stores 98, while sendReceiptRefund stored 54 earlier. A
            // shared prefix never merges two constants, because each write uses the full field
            // name.
            commandTypeCases[CommandType.sendReceiptRefundInvoice.ordinal()] = 98;
        } catch (NoSuchFieldError e) {
        }
        try {
            // For mmBlockDocumentToEdit with ordinal k, commandTypeCases[k] holds 99 after
            // initialization. It holds 0 if this constant was absent when the class loaded.
            commandTypeCases[CommandType.mmBlockDocumentToEdit.ordinal()] = 99;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendExceptionTab.ordinal()] = 100;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendAndReadTime.ordinal()] = 101;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCashOutForLatestShift.ordinal()] = 102;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.getPartieTowaru.ordinal()] = 103;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.isInventoryLotCleared.ordinal()] = 104;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readMMDocParam.ordinal()] = 105;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readImagesForConfig.ordinal()] = 106;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readLotProfiles.ordinal()] = 107;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readKsefParams.ordinal()] = 108;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A long name needs nothing special: checkIsSendedDocToKsefAndLockDoc is looked up by
            // ordinal like any other constant and stores 109.
            commandTypeCases[CommandType.checkIsSendedDocToKsefAndLockDoc.ordinal()] = 109;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendMonitoringTypeDef.ordinal()] = 110;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendMonitoringOperation.ordinal()] = 111;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendMonitoringValChange.ordinal()] = 112;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendPartClearingDoc.ordinal()] = 113;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readConfigParams.ordinal()] = 114;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readReceipt.ordinal()] = 115;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.findDocuments.ordinal()] = 116;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readDocument.ordinal()] = 117;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCustomerAccount.ordinal()] = 118;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendPosDbUUID.ordinal()] = 119;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.rcpEventSend.ordinal()] = 120;
        } catch (NoSuchFieldError e) {
        }
        try {
            // clPosLoginRequest through clPosInitExchangeSession take 121 to 124, while
            // clPosVerifyConnect and clPosStartDataExchange come later at 136 and 137. Names with
            // one prefix need not hold consecutive numbers.
            commandTypeCases[CommandType.clPosLoginRequest.ordinal()] = 121;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.clPosRegister.ordinal()] = 122;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.clPosUnRegister.ordinal()] = 123;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.clPosInitExchangeSession.ordinal()] = 124;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The initDb entries are spread over the table as well: 125 to 131 here, then 134,
            // 146, 149, 150 and 167 further down.
            commandTypeCases[CommandType.initDbVatRate.ordinal()] = 125;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbUnitName.ordinal()] = 126;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbRegula.ordinal()] = 127;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbCurrency.ordinal()] = 128;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbPaymentForm.ordinal()] = 129;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbBarcodeFormat.ordinal()] = 130;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbProductGroup.ordinal()] = 131;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.localParamWrite.ordinal()] = 132;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.localParamRead.ordinal()] = 133;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbProductGroupTree.ordinal()] = 134;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readReceiptFooter.ordinal()] = 135;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.clPosVerifyConnect.ordinal()] = 136;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.clPosStartDataExchange.ordinal()] = 137;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readMinimarketDok.ordinal()] = 138;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readInternalOrderFromCustomer.ordinal()] = 139;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readMinimarketPozDok.ordinal()] = 140;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readWojewodztwa.ordinal()] = 141;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readPowodyKorekt.ordinal()] = 142;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readKraje.ordinal()] = 143;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCategoryGroups.ordinal()] = 144;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendInvoiceVAT.ordinal()] = 145;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbGastroSet.ordinal()] = 146;
        } catch (NoSuchFieldError e) {
        }
        try {
            // sendEKopiaRaportuFiskalnego (147) and deleteEKopieRaportuFiskalnego (148) are
            // separate writes. If either constant is absent at run time, only its own slot stays 0
            // and the other is still written.
            commandTypeCases[CommandType.sendEKopiaRaportuFiskalnego.ordinal()] = 147;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.deleteEKopieRaportuFiskalnego.ordinal()] = 148;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbCustomerCardFormat.ordinal()] = 149;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbDiscountLevel.ordinal()] = 150;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readBarcode.ordinal()] = 151;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readConsent.ordinal()] = 152;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readPersonType.ordinal()] = 153;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readConsentStatus.ordinal()] = 154;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readKomplety.ordinal()] = 155;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readArticle.ordinal()] = 156;
        } catch (NoSuchFieldError e) {
        }
        try {
            // zapiszDokument gets 157, while saveDocument got 7. The table keys on the constant
            // and not on its name's meaning, so these two reach different cases.
            commandTypeCases[CommandType.zapiszDokument.ordinal()] = 157;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readMagazyny.ordinal()] = 158;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readDefinicjeKodu.ordinal()] = 159;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readBanks.ordinal()] = 160;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readFakturaDoZwrotu.ordinal()] = 161;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.odczytajDokumenty.ordinal()] = 162;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.aktualizujDokument.ordinal()] = 163;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readHeadersDocument.ordinal()] = 164;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.checkExistsDocuments.ordinal()] = 165;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readFrazy.ordinal()] = 166;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.initDbFrazy.ordinal()] = 167;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.insertTekstPozForInvToRecPPrem.ordinal()] = 168;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readCategoriesPaczka.ordinal()] = 169;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Past 169 the step stays one per write. sendKorektaWZ is the 170th write and stores
            // 170, so every write's number equals its position in the block.
            commandTypeCases[CommandType.sendKorektaWZ.ordinal()] = 170;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendZwrotOdbDoFaktury.ordinal()] = 171;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendFakturaKorygujacaVAT.ordinal()] = 172;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readKursEuroWgAsortymentow.ordinal()] = 173;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.getLastInvoiceCorrectionIdForInvoice.ordinal()] = 174;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readFirstInvIdForInvoiceCorr.ordinal()] = 175;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readMiastaPaczka.ordinal()] = 176;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readUlicePaczka.ordinal()] = 177;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Four writes in a row, 176 to 179, are each guarded alone. If sendMiasto is absent at
            // run time, sendUlica still gets 179.
            commandTypeCases[CommandType.sendMiasto.ordinal()] = 178;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.sendUlica.ordinal()] = 179;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readStopkaDok.ordinal()] = 180;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readHistoriaKontrahentaByTimePaczka.ordinal()] = 181;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readStanyTowarowByTimePaczka.ordinal()] = 182;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandTypeCases[CommandType.readIlosciDostawIZwrotow.ordinal()] = 183;
        } catch (NoSuchFieldError e) {
        }
        try {
            // 184 is the highest number stored. If CommandType has more constants than the 184
            // named here, their slots keep 0, and so does any slot whose constant was absent at
            // run time. A switch cannot tell these two cases apart from the value alone.
            commandTypeCases[CommandType.readTargetyISprzedaz.ordinal()] = 184;
        } catch (NoSuchFieldError e) {
        }
    }
}
