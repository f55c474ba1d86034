/*
 * Builds, once at class initialization, a lookup table that turns the ordinal of a CommandType
 * constant into a fixed number from 1 to 183. The static block names 183 constants in turn and
 * stores a literal number for each at the index given by that constant's ordinal. The numbers
 * therefore follow the order of this block, while the slots follow CommandType's declaration
 * order. Slots that are never written keep the default 0. Each store sits in its own try, so a
 * constant that cannot be resolved in the CommandType loaded at run time leaves only its own slot
 * at 0, and the remaining stores still run. The table has no methods around it and is read
 * directly through its one static field.
 */
package unnamed;

/**
 * The class holds no instance state and declares no methods, so nothing shown creates an instance,
 * and all the work happens in the static block. The JVM runs that block exactly once, on the first
 * access to the table field. Other threads that touch the class meanwhile wait until it finishes,
 * so every reader sees the completed table.
 */
class CommandOrdinalMap {

    // Maps each ServiceMethod constant's ordinal to its case index in switch statements
    static final int[] $SwitchMap$unnamed$ServiceMethod = new int[CommandType.values().length];

    static {
        // The table's length comes from CommandType.values(), which forces CommandType to be
        // initialized before any slot is written. Since ordinal() always lies between 0 and length
        // minus 1, none of the writes below can fall outside the array, whatever order CommandType
        // declares its constants in. The final modifier fixes only the array reference; the
        // elements themselves stay writable after this block ends.
        try {
            // Worked case: if dataExchangeObject were the fifth constant declared in CommandType,
            // ordinal() would return 4 and slot 4 would hold 1. The stored number is the literal
            // on this line, not anything taken from CommandType, so CommandType's declaration
            // order decides only which slot receives it.
            $SwitchMap$unnamed$ServiceMethod[CommandType.dataExchangeObject.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Only NoSuchFieldError is caught. The empty handler falls through to the next try, so one
        // constant that fails to resolve costs exactly one slot, which keeps 0. Any other error
        // raised here, such as a failure while initializing CommandType, escapes the block. It
        // leaves this class unusable, and later accesses get NoClassDefFoundError.
        try {
            // The numbers written rise by one per entry, from 1 at the first entry to 183 at the
            // last, and no number is used twice. As a result, each nonzero value identifies
            // exactly one listed constant.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductStock.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // Each entry names a different constant, so no slot is written twice. Listing the same
            // constant again further down would silently replace its earlier number, because the
            // block keeps no record of which slots are already set.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readAllProductStock.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // readCustomerSaleLimitInfo gets 4, so its slot reads back 4 when the constant
            // resolves. It reads back 0 when the handler swallowed a NoSuchFieldError for it. This
            // block never writes 0, so 0 always marks a missing mapping rather than a real number.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCustomerSaleLimitInfo.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // The int array starts with every element at 0. Any CommandType constant that this
            // block never mentions therefore also reads back as 0, exactly like one whose
            // resolution failed, and the table cannot tell those two cases apart.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readMW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.notifySavedDocument.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readIlosciDostawIZwrotow.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readTargetyISprzedaz.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // echo maps to 9 because the literal here says 9, not because of where echo is
            // declared. Reordering the constants in CommandType moves which slot holds 9, but a
            // lookup by echo's ordinal still returns 9.
            $SwitchMap$unnamed$ServiceMethod[CommandType.echo.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.saveDocument.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.getInfoAllocateProductGroupOnPos.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readBarcodeFormats.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers are literals rather than counts of position. Inserting a new entry in
            // the middle therefore needs either an unused number, such as 184, or a manual
            // renumbering of every later line to keep the one-step sequence. The six
            // readCommentsFor entries hold 13 to 18 in a row only because of these literals.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentsForPayIn.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentsForPayOut.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentsForInvoiceForReceipt.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentsForReceiptRefund.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentsForInternalDeliveryCorrection.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentsForDomesticRelease.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            // In an array assignment, the array reference is evaluated before the index
            // expression. If resolving CommandType.readCurrencies throws, the assignment completes
            // abruptly and the store of 19 never happens, so no partial value is ever left in the
            // slot.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCurrencies.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCurrencyRates.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCustomerCardFormats.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCustomersByTime.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            // readCustomersByTime, readCustomersByTimeByTypePaczka and readCustomersByTimePaczka
            // are three separate constants with the numbers 22, 23 and 24. Sharing a name prefix
            // gives them no shared slot or number.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCustomersByTimeByTypePaczka.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCustomersByTimePaczka.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readDiscountLevel.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readDocNumberFormats.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readFormulaPatterns.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductShiftPatterns.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readOperators.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProfiles.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readPaymentForms.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readPricePlanProducts.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readPos.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductGroups.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductsByAsort.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductsByTime.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductsByTimePaczka.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readProductsToDeleteByAsort.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readRulesDiscountLoyaltySystem.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readServiceReceiptsOnMarketDb.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readShopInfo.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCompanyInfo.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readUnitNames.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readVatRates.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendCorrectionFormula.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendDailyFiscalReport.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendDomesticRelease.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendExternalRelease.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendFormula.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendInvoice.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendReceipt.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendReceiptBill.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendReceiptRefund.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendServiceReceipt.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendShiftClearingDoc.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.signalPosPremiumExportCompleted.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            // The table maps only from ordinal to number. Finding that 57 belongs to
            // startDbxSessionAsPrinter means reading this block, because nothing here builds the
            // reverse mapping.
            $SwitchMap$unnamed$ServiceMethod[CommandType.startDbxSessionAsPrinter.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.stopDbxSession.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendExternalDelivery.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendInternalDelivery.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendInternalDeliveryCorrection.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendInventory.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendWaste.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.getPartieTowaru.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendInternalIssue.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendExternalIssue.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendKorektaWZ.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendZwrotOdbDoFaktury.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.getLastInvoiceCorrectionIdForInvoice.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readFirstInvIdForInvoiceCorr.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.checkIsSendedDocToKsefAndLockDoc.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendObrotOpakowaniami.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendReclamation.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendZamowienieWewnetrzne.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendExternalDeliveryCorrection.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.getExternalDeliveryCorrection.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readConfigParamsForPos.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readPointsRuleLoyaltySystem.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readWebRulesDiscountLoyaltySystem.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendCustomer.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendProduct.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            // readNotatki and writeNotatki differ in only one word but are separate constants, so
            // they receive distinct numbers, 82 here and 83 in the next entry.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readNotatki.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.writeNotatki.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendZwrotDoDostawcy.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendPrzesuniecieTowarowPrzecenionych.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendVignetteDoc.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendOperator.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readMinimarketDok.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readInternalOrderFromCustomer.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readMinimarketPozDok.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendFifo.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendLotClear.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendLotStore.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendZamowienieZewnetrzne.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            // Each try covers a single assignment. Wrapping several assignments in one try would
            // let a failure on the first one skip the rest of that group, and the
            // one-store-per-try layout prevents that.
            $SwitchMap$unnamed$ServiceMethod[CommandType.documentCounterIncAndRead.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.documentCounterRead.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.quantityIsAvailable.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.quantityLock.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.quantityRead.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            // Crossing from 99 to 100 needs nothing special. The values are plain int literals,
            // and the largest, 183, is far below any int limit, so no stored number can overflow.
            $SwitchMap$unnamed$ServiceMethod[CommandType.quantityRemove.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.quantityRemoveLocked.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.quantityUnlock.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readAirportData.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendReceiptRefundInvoice.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.mmBlockDocumentToEdit.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendExceptionTab.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendAndReadTime.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendStanStacji.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCashOutForLatestShift.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.isAllDocsOneCommentList.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCommentForDoc.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readStopkaDok.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readDataForGastroSet.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.isInventoryLotCleared.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readMMDocParam.ordinal()] = 115;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readImagesForConfig.ordinal()] = 116;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readLotProfiles.ordinal()] = 117;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readKsefParams.ordinal()] = 118;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendMonitoringTypeDef.ordinal()] = 119;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendMonitoringOperation.ordinal()] = 120;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendMonitoringValChange.ordinal()] = 121;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendPartClearingDoc.ordinal()] = 122;
        } catch (NoSuchFieldError e) {}
        try {
            // readConfigParams maps to 123 and readConfigParamsForPos maps to 77 above. They are
            // different constants, and their numbers are unrelated because each entry sits at its
            // own place in the list.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readConfigParams.ordinal()] = 123;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readReceipt.ordinal()] = 124;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.findDocuments.ordinal()] = 125;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readDocument.ordinal()] = 126;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCustomerAccount.ordinal()] = 127;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendPosDbUUID.ordinal()] = 128;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.rcpEventSend.ordinal()] = 129;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.clPosLoginRequest.ordinal()] = 130;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.clPosRegister.ordinal()] = 131;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.clPosUnRegister.ordinal()] = 132;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.clPosInitExchangeSession.ordinal()] = 133;
        } catch (NoSuchFieldError e) {}
        try {
            // The initDb entries are not contiguous: they hold 134 to 142 here, then 145, 155 and
            // 174 further down. A range test over the numbers alone would therefore not select all
            // of them.
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbVatRate.ordinal()] = 134;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbUnitName.ordinal()] = 135;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbRegula.ordinal()] = 136;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbCustomerCardFormat.ordinal()] = 137;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbProductGroup.ordinal()] = 138;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbCurrency.ordinal()] = 139;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbPaymentForm.ordinal()] = 140;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbBarcodeFormat.ordinal()] = 141;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbDiscountLevel.ordinal()] = 142;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.localParamRead.ordinal()] = 143;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.localParamWrite.ordinal()] = 144;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbProductGroupTree.ordinal()] = 145;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readReceiptFooter.ordinal()] = 146;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.clPosVerifyConnect.ordinal()] = 147;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.clPosStartDataExchange.ordinal()] = 148;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readWojewodztwa.ordinal()] = 149;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readPowodyKorekt.ordinal()] = 150;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readKraje.ordinal()] = 151;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCategoryGroups.ordinal()] = 152;
        } catch (NoSuchFieldError e) {}
        try {
            // sendInvoice took 50 earlier, while sendInvoiceVAT is a separate constant with its
            // own number, 153. A lookup for one never returns the other's number.
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendInvoiceVAT.ordinal()] = 153;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendFakturaKorygujacaVAT.ordinal()] = 154;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbGastroSet.ordinal()] = 155;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendEKopiaRaportuFiskalnego.ordinal()] = 156;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.deleteEKopieRaportuFiskalnego.ordinal()] = 157;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readBarcode.ordinal()] = 158;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readConsent.ordinal()] = 159;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readPersonType.ordinal()] = 160;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readConsentStatus.ordinal()] = 161;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readKomplety.ordinal()] = 162;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readArticle.ordinal()] = 163;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.zapiszDokument.ordinal()] = 164;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readMagazyny.ordinal()] = 165;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readDefinicjeKodu.ordinal()] = 166;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readBanks.ordinal()] = 167;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readFakturaDoZwrotu.ordinal()] = 168;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.odczytajDokumenty.ordinal()] = 169;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.aktualizujDokument.ordinal()] = 170;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readHeadersDocument.ordinal()] = 171;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.checkExistsDocuments.ordinal()] = 172;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readFrazy.ordinal()] = 173;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.initDbFrazy.ordinal()] = 174;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.insertTekstPozForInvToRecPPrem.ordinal()] = 175;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readCategoriesPaczka.ordinal()] = 176;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readKursEuroWgAsortymentow.ordinal()] = 177;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readMiastaPaczka.ordinal()] = 178;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readUlicePaczka.ordinal()] = 179;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendMiasto.ordinal()] = 180;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.sendUlica.ordinal()] = 181;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ServiceMethod[CommandType.readHistoriaKontrahentaByTimePaczka.ordinal()] = 182;
        } catch (NoSuchFieldError e) {}
        try {
            // readStanyTowarowByTimePaczka takes 183, the highest number in the table. A new
            // mapping keeps the sequence unbroken by taking 184 in a new try block after this one.
            // The array itself needs no change, because its size follows the number of CommandType
            // constants, not these numbers.
            $SwitchMap$unnamed$ServiceMethod[CommandType.readStanyTowarowByTimePaczka.ordinal()] = 183;
        } catch (NoSuchFieldError e) {}
    }

}
